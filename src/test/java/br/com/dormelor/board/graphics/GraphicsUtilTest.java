/*
 * Checks GraphicsUtil's outlines by turning the paths it builds into a Region or a list of points
 * and probing them. The outline helper builds a piece on a 10 px grid and fills its outer path
 * into a Region; the tests check the inset of one cell, the shape of an L and that an inner path
 * ends where it starts.
 */
package br.com.dormelor.board.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import br.com.dormelor.board.game.Block;
import br.com.dormelor.board.game.Game;
import br.com.dormelor.board.game.Piece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsUtilTest {

	/**
	 * cells holds column,row pairs read two at a time, so an odd count would read past the end;
	 * distance is the inset handed to createOuterPath.
	 */
	private static Region outline(int distance, int... cells) {
		Piece piece = new Piece(new Game(), 1, 2, 2);
		for (int i = 0; i < cells.length; i += 2) piece.createBlock(cells[i], cells[i + 1]);
		Path path = GraphicsUtil.createOuterPath(piece.blocksArray, 10, distance, GraphicsUtil.blockMargim());
		Region region = new Region();
		// The clip spans -50..50 on both axes, so any part of an outline beyond it is dropped; the
		// shapes here reach at most 20.
		region.setPath(path, new Region(-50, -50, 50, 50));
		return region;
	}

	@Test
	public void oneBlockOutlineIsItsCellInsetByTheDistance() {
		RectF bounds = new RectF(outline(1, 0, 0).getBounds());
		// With 10 px cells and distance 1, cell (0,0) spans 0..10 and shrinks by 1 on each side to
		// 1..9.
		assertEquals(new RectF(1, 1, 9, 9), bounds);
	}

	@Test
	public void innerOutlineOfAnLShapedBoardClosesWithAMargin() {
		Block[][] board = new Block[2][2];
		board[0][1] = new Block(null, 1, 0, true);
		float[] points = GraphicsUtil.createInnerPath(0, 0, board, 10, 2, GraphicsUtil.innerMargim()).approximate(0.5f);
		// approximate returns triples of fraction, x and y, so last is the start of the final
		// triple and the asserts compare the first point's x and y with the last point's.
		int last = points.length - 3;
		assertEquals(points[1], points[last + 1], 0);
		assertEquals(points[2], points[last + 2], 0);
	}

	@Test
	public void lShapedOutlineFollowsItsThreeCells() {
		// Cells (0,0), (0,1) and (1,1) fill three 10 px squares, so the centre (15,5) of the
		// fourth square must fall outside.
		Region l = outline(0, 0, 0, 0, 1, 1, 1);
		assertTrue(l.contains(5, 5));
		assertTrue(l.contains(5, 15));
		assertTrue(l.contains(15, 15));
		assertFalse(l.contains(15, 5));
	}
}
