/*
 * Stand-in for the crash report service's client: notes that reporting was started.
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {

	public static void init(Context context, String appId) {
		Log.i("CrashReports", "started for " + appId);
	}
}
