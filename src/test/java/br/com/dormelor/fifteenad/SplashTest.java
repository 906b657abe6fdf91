/*
 * Robolectric tests of the Splash activity. It should show its text, then start SlidingPuzzleMain
 * and finish once two seconds of main-looper time pass. A first start should mark billing
 * reconciled in the "billing" preferences, but only when the market billing service can be bound.
 */
package br.com.dormelor.fifteenad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.dormelor.activity.Splash;
import br.com.dormelor.board.billing.Consts;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * A missing key reads as false, so a fresh application counts as not reconciled.
	 */
	private boolean reconciled() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("billing", Context.MODE_PRIVATE)
				.getBoolean(GameConst.DB_INITIALIZED, false);
	}

	@Test
	public void splashShowsItsLayoutThenOpensTheListAfterTwoSeconds() {
		AppHost.bindMarket();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(splash.getString(R.string.splash_text), ((TextView) layout.getChildAt(0)).getText().toString());

		// 1900 ms is still short of the launch delay, so nothing has started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(splash.isFinishing());

		// This brings the total to 2000 ms, so the delayed launch has now run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(SlidingPuzzleMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstStartRestoresPurchasesAndMarksTheDatabaseReconciled() {
		AppHost.bindMarket();
		assertFalse(reconciled());
		AppHost.startFromSplash();
		assertTrue(reconciled());
	}

	@Test
	public void startWithoutTheMarketLeavesBillingUnreconciled() {
		// Robolectric then fails any bind to this action, so the market never answers the app.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		SlidingPuzzleMain list = AppHost.startFromSplash().get();
		assertFalse(reconciled());
		assertFalse(list.aplicacaoComprada());
	}
}
