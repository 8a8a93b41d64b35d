/*
 * Starts the Crittercism crash reporter with the app id the caller gives.
 */
package obravia.helper;

import android.content.Context;

import com.crittercism.app.Crittercism;

/**
 * Starts crash reporting.
 */
public class CrittercismHelper {

	public static void init(Context context, String appId) {
		Crittercism.init(context, appId);
	}
}
