/*
 * Exercises Game's drag clamping, selection, snapping to cells, finish check, undo and new-game
 * setup, using a 40-pixel cell. Moves that snap a piece finish on the game's own looper thread, so
 * tests call GameThread.settle before reading history or checking undo. load is shared with
 * EstrategiaEmbaralharTest.
 */
package br.com.dormelor.board.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.dormelor.board.graphics.BoardTheme;
import br.com.dormelor.board.infra.math.Vector2;
import br.com.dormelor.board.infra.util.ContextResourceResolver;
import br.com.dormelor.board.infra.util.ParseUtil;
import br.com.dormelor.fifteenad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The board rules, on the 4x3 game with an outside block at (3,0): big piece 1 at (2,1), pieces 2
 * and 3 at (0,0) and (1,0).
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private static final int UNIT = 40;

	static Game load(String xml) throws Exception {
		Game game = new Game();
		ParseUtil.parseGame(new ContextResourceResolver(RuntimeEnvironment.getApplication(), R.class), xml, game, new BoardTheme());
		game.setPosicaoInicial();
		return game;
	}

	/**
	 * JUnit makes a new instance for each test, so every test starts from a freshly loaded board.
	 * Because load can throw, the constructor declares Exception.
	 */
	private final Game game = load("newpuzzles/newpuzzles_1.xml");

	public GameTest() throws Exception {
	}

	/**
	 * Pieces are numbered from 1 but stored from index 0.
	 */
	private Piece piece(int number) {
		return game.pieces[number - 1];
	}

	/**
	 * A horizontal drag only: from is the offset already dragged, by is the new step, and the
	 * result is the pixel step the game allows.
	 */
	private int moveX(int from, int by) {
		return game.moveX(UNIT, new Vector2(from, 0), new Vector2(by, 0));
	}

	@Test
	public void moveXClampsToOneCellAtAnEdgeAndToTheCellInside() {
		game.onDown(2, 1);
		assertEquals(-UNIT, moveX(0, -100));
		// From -10, a step of -50 gives -30, so the total stops at -40, one cell. A step of +50
		// gives 10, so the total returns to 0, the starting cell.
		assertEquals(-30, moveX(-10, -50));
		assertEquals(10, moveX(-10, 50));
	}

	@Test
	public void moveXIsBlockedByOtherPiecesOutsideBlocksAndTheBoardEdge() {
		game.onDown(0, 0);
		assertEquals(0, moveX(0, 5));
		assertEquals(0, moveX(0, -5));

		// Piece 3 moves to (2,0), which frees (1,0), but (3,0) to its right is the outside block.
		// So only the leftward step of -5 passes.
		piece(3).addDelta(new Vector2(1, 0));
		game.onDown(2, 0);
		assertEquals(0, moveX(0, 5));
		assertEquals(-5, moveX(0, -5));
	}

	@Test
	public void moveYIsBlockedByTheEdgeAndOutsideBlocksAndChecksTheNextColumnOffACellEdge() {
		game.onDown(2, 1);
		assertEquals(0, game.moveY(UNIT, new Vector2(0, 0), new Vector2(0, 5)));
		// Up, the big piece would need (3,0), which is outside the board.
		assertEquals(0, game.moveY(UNIT, new Vector2(0, 0), new Vector2(0, -5)));
		game.onDown(0, 0);
		// A 60-pixel drag down is clamped to one cell, UNIT.
		assertEquals(UNIT, game.moveY(UNIT, new Vector2(0, 0), new Vector2(0, 60)));
		// Half a cell to the right, piece 2 also needs the cell below piece 3, which is free.
		assertEquals(5, game.moveY(UNIT, new Vector2(20, 0), new Vector2(0, 5)));
	}

	@Test
	public void downOnAnEmptyOutsideOrOffBoardCellSelectsNothing() {
		game.onDown(0, 2);
		assertNull(game.selectedPiece);
		game.onDown(3, 0);
		assertNull(game.selectedPiece);
		game.onDown(-1, 0);
		assertNull(game.selectedPiece);
		// With nothing selected, move returns false.
		assertFalse(game.move(UNIT, new Vector2(), new Vector2(5, 0)));
	}

	@Test
	public void fitPositionRoundsToTheNearestCellWithHalvesUp() {
		game.onDown(2, 1);
		// -19 is less than half a cell, so piece 1 stays at (2,1). -61 is about 1.5 cells and
		// rounds to 2, so the next fit ends at (0,1). From there, +20 is exactly half a cell and
		// rounds up to (1,1).
		game.fitPosition(UNIT, new Vector2(-19, 0));
		assertTrue(piece(1).position.equal(new Vector2(2, 1)));

		game.onDown(2, 1);
		game.fitPosition(UNIT, new Vector2(-61, 0));
		assertTrue(piece(1).position.equal(new Vector2(0, 1)));

		game.onDown(0, 1);
		game.fitPosition(UNIT, new Vector2(20, 0));
		assertTrue(piece(1).position.equal(new Vector2(1, 1)));
		GameThread.settle(game);
		// Only the two fits that changed cells are recorded, which is why history has 2 entries
		// and not 3.
		assertEquals(2, game.history.size());
	}

	@Test
	public void isFinishedWhenEverySolutionPieceIsInPlace() {
		assertFalse(game.isFinished());
		// These deltas end with piece 1 at (0,0), piece 2 at (0,2) and piece 3 at (2,0).
		piece(1).addDelta(new Vector2(-2, 0));
		piece(2).addDelta(new Vector2(0, 2));
		piece(3).addDelta(new Vector2(1, 0));
		piece(1).addDelta(new Vector2(0, -1));
		assertTrue(game.isFinished());
		// A Game with no level loaded is never finished.
		assertFalse(new Game().isFinished());
	}

	@Test
	public void undoReversesOneMoveAndSaysWhenThereIsNothingLeft() {
		game.onDown(2, 1);
		game.fitPosition(UNIT, new Vector2(-UNIT, 0));
		GameThread.settle(game);

		assertTrue(game.undo());
		assertTrue(piece(1).position.equal(new Vector2(2, 1)));
		assertTrue(game.history.isEmpty());
		// With history empty, undo returns false.
		assertFalse(game.undo());
	}

	@Test
	public void undoOfABatchMoveReversesEveryPieceItMoved() throws Exception {
		Game nine = load("classic/9_pieces.xml");
		Vector2[] start = new Vector2[nine.piecesn];
		for (int i = 0; i < nine.piecesn; i++) start[i] = nine.pieces[i].position.cpy();

		// The blank is at the bottom right: pieces 6 and 3 fall into it, one after the other.
		while (nine.move(Game.MOVE_DOWN));
		nine.endBatchMove(Game.MOVE_DOWN);
		GameThread.settle(nine);
		// A batch entry has no single piece.
		assertNull(nine.history.peek().thePiece);
		// pieces[2] is piece 3, now one row down at (2,1).
		assertTrue(nine.pieces[2].position.equal(new Vector2(2, 1)));

		assertTrue(nine.undo());
		// One undo restores the starting position of every piece.
		for (int i = 0; i < nine.piecesn; i++) assertTrue(start[i].equal(nine.pieces[i].position));
		assertEquals(1, Game.MOVE_DOWN.y);
	}

	@Test
	public void newGameSetsUpTheBoardByTheChosenStrategy() throws Exception {
		piece(1).addDelta(new Vector2(-2, 0));
		game.onDown(0, 1);
		game.fitPosition(UNIT, new Vector2(UNIT, 0));
		GameThread.settle(game);
		game.newGame();
		// For this level the default strategy restores the starting layout, and history is
		// cleared.
		assertTrue(piece(1).position.equal(new Vector2(2, 1)));
		assertTrue(game.history.isEmpty());

		// A listener that declines keeps the board as it is.
		game.registerListener(new Game.GameListener() {
			public void historySizeChanged(int size) {
			}

			public void newGame() {
			}

			public void gameFinished() {
			}

			public boolean confirmNewGame() {
				return false;
			}
		});
		piece(1).addDelta(new Vector2(-1, 0));
		game.newGame();
		// Piece 1 stays at (1,1), where the last delta put it.
		assertTrue(piece(1).position.equal(new Vector2(1, 1)));

		// Both names are accepted, and each leaves exactly one empty cell on the 3x3 board. An
		// unknown name such as "sorted" throws IllegalArgumentException.
		for (String strategy : new String[] { "random", "EMBARALHAR" }) {
			Game nine = load("classic/9_pieces.xml");
			nine.setEstrategiaInicial(strategy);
			nine.newGame();
			int empty = 0;
			for (Block[] row : nine.blocks) for (Block block : row) if (block == null) empty++;
			assertEquals(strategy, 1, empty);
		}
		try {
			game.setEstrategiaInicial("sorted");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
