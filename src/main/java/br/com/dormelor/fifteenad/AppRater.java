package br.com.dormelor.fifteenad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.adwhirl.AdWhirlLayout;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days, and shows
 * the interstitial ad. Both are called only while the app is not purchased.
 */
public class AppRater {
	private static final String PREFERENCES = "apprater";
	private static final String DONT_SHOW_AGAIN = "dontshowagain";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String FIRST_LAUNCH = "date_firstlaunch";

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) return;

		long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
		if (firstLaunch == 0) firstLaunch = System.currentTimeMillis();
		prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).commit();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
		.setTitle(R.string.app_name)
		.setMessage("If you enjoy this game, please take a moment to rate it. Thanks for your support!")
		.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.rate_url))));
			}
		})
		.setNeutralButton("Later", new DialogInterface.OnClickListener() {
			// Counting starts again, so the next prompt waits for the thresholds anew.
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().remove(LAUNCH_COUNT).remove(FIRST_LAUNCH).commit();
			}
		})
		.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
			}
		})
		.show();
	}

	/**
	 * The interstitial: an ad for R.string.ad_inter_key in a dialog the user closes.
	 */
	public static void show_interad(Activity activity) {
		new AlertDialog.Builder(activity)
		.setView(new AdWhirlLayout(activity, activity.getString(R.string.ad_inter_key)))
		.setNegativeButton(R.string.bt_close, null)
		.show();
	}
}
