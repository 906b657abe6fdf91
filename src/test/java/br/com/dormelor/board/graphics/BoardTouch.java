package br.com.dormelor.board.graphics;

import android.view.MotionEvent;

import br.com.dormelor.board.game.GameThread;

/**
 * Drags on a laid-out board as a finger would: down on a cell, one move per cell crossed, then a
 * pause before lifting, so no fling starts.
 */
public class BoardTouch {

	/**
	 * Each step is a whole number of cells (dx, dy).
	 */
	public static void drag(AbstractTabuleiro board, int column, int row, int[]... steps) {
		int x = board.paddingLeft + board.boardMargin + column * board.unit + board.unit / 2;
		int y = board.paddingTop + board.boardMargin + row * board.unit + board.unit / 2;
		long time = 0;
		send(board, MotionEvent.ACTION_DOWN, time, x, y);
		for (int[] step : steps) {
			x += step[0] * board.unit;
			y += step[1] * board.unit;
			send(board, MotionEvent.ACTION_MOVE, time += 20, x, y);
		}
		send(board, MotionEvent.ACTION_MOVE, time += 1000, x, y);
		send(board, MotionEvent.ACTION_UP, time + 20, x, y);
		GameThread.settle(board.getGame());
	}

	private static void send(AbstractTabuleiro board, int action, long time, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
		board.dispatchTouchEvent(event);
		event.recycle();
	}
}
