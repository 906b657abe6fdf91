package br.com.dormelor.fifteenad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import br.com.dormelor.activity.Splash;
import br.com.dormelor.board.billing.Consts;

import com.android.vending.billing.MarketBillingService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part under Robolectric: the Market app that answers the billing bind, and the
 * launcher that starts activities.
 */
public class AppHost {

	public static MarketBillingService bindMarket() {
		Application app = RuntimeEnvironment.getApplication();
		MarketBillingService market = new MarketBillingService(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
				new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()), market);
		return market;
	}

	/**
	 * Launches Splash, lets its 2 s pass and starts the list it asked for.
	 */
	public static ActivityController<SlidingPuzzleMain> startFromSplash() {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(SlidingPuzzleMain.class.getName())) {
			throw new IllegalStateException("Splash started " + next);
		}
		return Robolectric.buildActivity(SlidingPuzzleMain.class, next).setup();
	}
}
