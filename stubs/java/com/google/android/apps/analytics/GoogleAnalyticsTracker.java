/*
 * Stand-in for the analytics service's tracker: writes what it is given to the log.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "Analytics";
	private static GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return sInstance;
	}

	public void startNewSession(String accountId, Context context) {
		Log.i(TAG, "session " + accountId);
	}

	public void trackPageView(String page) {
		Log.i(TAG, "page " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void setCustomVar(int index, String name, String value) {
		Log.i(TAG, "var " + index + " " + name + "=" + value);
	}

	/**
	 * Only logs, whereas the real tracker sends its stored hits here; this one stores none.
	 */
	public void dispatch() {
		Log.i(TAG, "dispatch");
	}
}
