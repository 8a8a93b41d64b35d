package obravia.util;

import android.util.Log;

/**
 * Logging; debug lines only in a debuggable build.
 */
public class Logcat {

	public static boolean enabled() {
		return App.DEBUGGABLE;
	}

	public static void d(String tag, String msg) {
		if (enabled()) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
