package obravia.helper.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Reports page views and events to analytics.
 */
public class TrackerHelper {

	private static GoogleAnalyticsTracker sTracker;

	public static void init(Context context, String code) {
		sTracker = GoogleAnalyticsTracker.getInstance();
		sTracker.startNewSession(code, context);
	}

	public static void trackPageView(String path) {
		sTracker.trackPageView(path);
	}

	public static void trackEvent(String category, String action, String label, int value) {
		sTracker.trackEvent(category, action, label, value);
	}

	/**
	 * Sets the session-wide custom variable in slot index (1 and up).
	 */
	public static void setCustomVar(int index, String name, String value) {
		sTracker.setCustomVar(index, name, value);
	}

	/**
	 * The session is the app's, started in init; a screen adds nothing to it.
	 */
	public static void onCreate(Activity activity) {
	}

	/**
	 * A screen came in view under path.
	 */
	public static void onStart(String path) {
		trackPageView(path);
	}

	/**
	 * A screen left view: what was tracked is sent.
	 */
	public static void onStop() {
		sTracker.dispatch();
	}
}
