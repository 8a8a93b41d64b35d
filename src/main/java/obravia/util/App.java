package obravia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the running app.
 */
public class App {

	/** True when the app is built debuggable (android:debuggable). */
	public static boolean DEBUGGABLE = false;

	public static void init(Context context) {
		DEBUGGABLE = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
