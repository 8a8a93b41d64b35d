package obravia.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Keeps the Facebook session: the access token and user id are stored in preferences and the
 * session is restored from them at start.
 */
public class FacebookHelper {

	private static final String PREFS = "facebook";

	public static Facebook facebook;
	private static String[] sPermissions;

	public static void init(Context context, String appId, String[] permissions) {
		facebook = new Facebook(appId);
		sPermissions = permissions;
		facebook.setAccessToken(getFacebookToken(context));
	}

	/**
	 * Signs in to Facebook with the configured permissions. On success the token and user id are
	 * stored before the listener's onComplete; the other outcomes go to the listener as they are.
	 */
	public static void login(final Activity activity, final Facebook.DialogListener listener) {
		facebook.authorize(activity, sPermissions, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				getPreferences(activity).edit().putString("access_token", values.getString("access_token")).putString("user_id", values.getString("user_id")).commit();
				listener.onComplete(values);
			}

			public void onFacebookError(FacebookError e) {
				listener.onFacebookError(e);
			}

			public void onError(DialogError e) {
				listener.onError(e);
			}

			public void onCancel() {
				listener.onCancel();
			}
		});
	}

	public static boolean isSignedIn(Context context) {
		return facebook.isSessionValid();
	}

	/** The stored access token, or null. */
	public static String getFacebookToken(Context context) {
		return getPreferences(context).getString("access_token", null);
	}

	/** The stored Facebook user id, or null. */
	public static String getFacebookId(Context context) {
		return getPreferences(context).getString("user_id", null);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static class Dialog {

		/**
		 * Asks Facebook friends to use the app.
		 */
		public static void dialogAppRequest(Context context, String title, String message, Facebook.DialogListener listener) {
			Bundle params = new Bundle();
			params.putString("title", title);
			params.putString("message", message);
			facebook.dialog(context, "apprequests", params, listener);
		}
	}

	public static class Data {

		/**
		 * Forgets the session: the stored token and user id.
		 */
		public static void clear(Context context) {
			getPreferences(context).edit().clear().commit();
			facebook.setAccessToken(null);
		}
	}

	public static class ProfileImage {

		public static String getUrl(String facebookId) {
			return "https://graph.facebook.com/" + facebookId + "/picture?type=large";
		}
	}
}
