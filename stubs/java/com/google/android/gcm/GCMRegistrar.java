/*
 * Stand-in for the push service's client library (GCMRegistrar): registering gives the device a
 * new registration id at once, kept until the app's data is cleared.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	public static void register(Context context, String... senderIds) {
		SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		if (prefs.getString("regId", "").length() == 0) {
			prefs.edit().putString("regId", UUID.randomUUID().toString()).commit();
		}
	}

	/** The registration id, or "" before registering. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE).getString("regId", "");
	}
}
