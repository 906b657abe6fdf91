/*
 * Checks Piece's shape queries and its bookkeeping on the game's block grid. The helper builds a
 * piece from flat coordinate pairs passed to createBlock. The L-shape test checks shade lists and
 * size. The block-mark test shows how the mark moves when a corner cell is missing. The placement
 * test checks that moving a piece clears only the cells it leaves.
 */
package br.com.dormelor.board.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import br.com.dormelor.board.infra.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PieceTest {

	private static Piece piece(int... cells) {
		Piece piece = new Piece(new Game(), 1, 2, 2);
		for (int i = 0; i < cells.length; i += 2) piece.createBlock(cells[i], cells[i + 1]);
		return piece;
	}

	@Test
	public void shadesRunAlongTheLowerAndRightBordersOfAnLShape() {
		Piece l = piece(0, 0, 0, 1, 1, 1);
		assertEquals("[Pair{Pair{0 1} 2}]", l.getLowerShades().toString());
		assertEquals("[Pair{Pair{0 0} 1}, Pair{Pair{1 1} 1}]", l.getRightShades().toString());
		// The L fills three cells of a 2 by 2 box, so width and height are both 2.
		assertEquals(2, l.getWidth());
		assertEquals(2, l.getHeight());
	}

	@Test
	public void aPieceMovesOffACellThatAnotherPieceCoveredAndLeft() {
		Game game = new Game();
		game.rows = 1;
		game.columns = 3;
		game.createStruct();
		Piece first = new Piece(game, 1, 1, 1);
		first.createBlock(0, 0);
		Piece second = new Piece(game, 2, 1, 1);
		second.createBlock(0, 0);
		first.setPosition(new Vector2(0, 0));
		second.setPosition(new Vector2(0, 0));
		// Both one-cell pieces are placed on (0,0) before second moves to (1,0).
		second.setPosition(new Vector2(1, 0));

		first.setPosition(new Vector2(2, 0));

		// Moving first away must empty (0,0) even though second had covered it too, while second
		// keeps (1,0).
		assertNull(game.blocks[0][0]);
		assertSame(first, game.blocks[0][2].piece);
		assertSame(second, game.blocks[0][1].piece);
	}

	@Test
	public void blockMarkIsTheFirstBlockOfTheTopRowOrLeftColumn() {
		assertEquals("columnOffSet :0 rowOffSet:0", piece(0, 0, 0, 1, 1, 1).getBlockMark().toString());
		// Without cell (0,0), the first block of the top row lies one column over.
		assertEquals("columnOffSet :1 rowOffSet:0", piece(1, 0, 0, 1, 1, 1).getBlockMark().toString());
	}
}
