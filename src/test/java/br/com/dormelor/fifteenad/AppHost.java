package br.com.dormelor.fifteenad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
	 * Launches Splash, lets its 2 s pass and starts the activity it asked for.
	 */
	public static ActivityController<SlidingPuzzleMain> startFromSplash() {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return startNext(splash.get(), SlidingPuzzleMain.class);
	}

	/**
	 * Starts the activity that the given one asked for last.
	 */
	public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new IllegalStateException(from + " started " + intent + ", not " + type.getSimpleName());
		}
		return Robolectric.buildActivity(type, intent).setup();
	}
}
