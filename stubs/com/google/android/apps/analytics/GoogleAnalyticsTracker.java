/*
 * Stand-in for the old Google Analytics SDK's tracker: sends nothing and logs each hit.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "session " + accountId);
	}

	public boolean setCustomVar(int index, String name, String value) {
		Log.i(TAG, "custom var " + index + " " + name + "=" + value);
		return true;
	}

	/**
	 * The real SDK's debug and dry-run flags change its logging and sending; both setters ignore
	 * their argument here.
	 */
	public void setDebug(boolean debug) {
	}

	public void setDryRun(boolean dryRun) {
	}

	public void trackPageView(String page) {
		Log.i(TAG, "page view " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "event " + category + " " + action + " " + label + " " + value);
	}

	public void stopSession() {
		Log.i(TAG, "session stopped");
	}
}
