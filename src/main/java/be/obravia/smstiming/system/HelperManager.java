package be.obravia.smstiming.system;

import android.content.Context;

/**
 * Gives the helpers that need a context the application's.
 */
public class HelperManager {

	public static void init(Context context) {
		GCMHelper.get().setContext(context.getApplicationContext());
	}
}
