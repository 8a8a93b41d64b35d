/*
 * Stand-in for the Facebook SDK's Facebook class (old Android SDK): signs in without a network as
 * the account in userId, with a new access token each time.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	/**
	 * The Facebook user id the stand-in signs in as, from the environment variable FACEBOOK_USER_ID,
	 * by default a Facebook user with no account; null makes authorize cancel, as a user can.
	 */
	public static String userId = System.getenv().getOrDefault("FACEBOOK_USER_ID", "100000000000004");

	private String mAccessToken;

	public Facebook(String appId) {
	}

	/**
	 * Signs in: onComplete gets "access_token", "expires_in" (0: never) and "user_id".
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (userId == null) {
			listener.onCancel();
			return;
		}
		mAccessToken = UUID.randomUUID().toString();
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "0");
		values.putString("user_id", userId);
		listener.onComplete(values);
	}

	/**
	 * Shows a dialog for the action (e.g. "apprequests"); the stand-in completes it at once with a
	 * new "request" id.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Bundle values = new Bundle();
		values.putString("request", UUID.randomUUID().toString());
		listener.onComplete(values);
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	/**
	 * Stand-in tokens do not expire, so a valid session needs no extending.
	 */
	public boolean extendAccessToken(Context context, Object serviceListener) {
		return isSessionValid();
	}

	/**
	 * Hears how a sign-in or dialog ended.
	 */
	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
