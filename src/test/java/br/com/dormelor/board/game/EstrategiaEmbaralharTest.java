package br.com.dormelor.board.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EstrategiaEmbaralharTest {

	/**
	 * Solvable when the inversions are even on an odd width, and when the inversions plus the
	 * blank's row counted from the bottom are odd on an even width.
	 */
	private static boolean solvable(Game game) {
		int cells = game.rows * game.columns;
		int[] numbers = new int[cells];
		int blankRowFromBottom = 0;
		for (int row = 0; row < game.rows; row++) {
			for (int column = 0; column < game.columns; column++) {
				Block block = game.blocks[row][column];
				numbers[row * game.columns + column] = block == null ? 0 : block.piece.number;
				if (block == null) blankRowFromBottom = game.rows - row;
			}
		}
		int inversions = 0;
		for (int i = 0; i < cells; i++)
			for (int j = i + 1; j < cells; j++)
				if (numbers[i] != 0 && numbers[j] != 0 && numbers[j] < numbers[i]) inversions++;
		return game.columns % 2 == 1 ? inversions % 2 == 0 : (inversions + blankRowFromBottom) % 2 == 1;
	}

	@Test
	public void everyShuffleOfAnOddAndAnEvenWidthIsSolvable() throws Exception {
		for (String xml : new String[] { "classic/9_pieces.xml", "classic/15_pieces.xml" }) {
			Game game = GameTest.load(xml);
			for (int i = 0; i < 40; i++) {
				game.newGame();
				assertTrue(xml, solvable(game));
			}
		}
	}
}
