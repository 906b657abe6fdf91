package br.com.dormelor.board.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Waits for what a Game's own looper thread has queued, then runs what it posted to the main
 * looper.
 */
public class GameThread {

	public static void settle(Game game) {
		final CountDownLatch done = new CountDownLatch(1);
		game.handler.post(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		try {
			if (!done.await(5, TimeUnit.SECONDS)) throw new IllegalStateException("game thread stuck");
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
