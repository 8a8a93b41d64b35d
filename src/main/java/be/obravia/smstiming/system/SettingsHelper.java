package be.obravia.smstiming.system;

import android.content.Context;
import android.content.SharedPreferences;

import obravia.helper.XMLConfigHelper;

/**
 * Keeps the device token the API server gave this device, and reads the registration form's
 * defaults from the settings file.
 */
public class SettingsHelper {

	private SharedPreferences mPreferences;

	public SettingsHelper(Context context) {
		mPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** The stored token, or null when the device is not registered. */
	public String getDeviceToken() {
		return mPreferences.getString("deviceToken", null);
	}

	/** Null clears the token. */
	public void setDeviceToken(String token) {
		if (token == null) {
			mPreferences.edit().remove("deviceToken").commit();
		} else {
			mPreferences.edit().putString("deviceToken", token).commit();
		}
	}

	public boolean isFacebookMsgCheckedByDefault() {
		return Boolean.parseBoolean(XMLConfigHelper.getString("app", "register_facebookmsg_checked", "false"));
	}

	public boolean isEmailCheckedByDefault() {
		return Boolean.parseBoolean(XMLConfigHelper.getString("app", "register_email_checked", "false"));
	}
}
