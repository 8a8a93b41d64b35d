package be.obravia.smstiming.util;

import android.content.Context;

import be.obravia.smstiming.system.ApplicationController;

/**
 * Addresses of the images on the API server, beside the TagImage address the screens build.
 */
public class ImageUtil {

	/**
	 * The picture of the customer this device is linked to.
	 */
	public static String getProfilePicUrl(Context context) {
		return url("ProfilePicture?token=") + ApplicationController.instance().getSettingsHelper().getDeviceToken();
	}

	public static String getProfilePicUrl(int width, int height) {
		return url("ProfilePicture?token=") + ApplicationController.instance().getSettingsHelper().getDeviceToken() + "&width=" + width + "&height=" + height;
	}

	/**
	 * The drawing of a track (SVG text).
	 */
	public static String getResourceImage(String trackId) {
		return url("ResourceImage?id=") + trackId;
	}

	/**
	 * The picture of a track info point.
	 */
	public static String getWebResourceImage(Context context, String id) {
		return url("ResourceInfoImage?id=") + id;
	}

	/**
	 * The header picture of a venue info item.
	 */
	public static String getWebInfoHeaderImage(Context context, String id) {
		return url("WebInfoImage?id=") + id;
	}

	/**
	 * The header picture of a message.
	 */
	public static String getMessageHeaderImage(Context context, String id) {
		return url("MessageImage?id=") + id;
	}

	private static String url(String call) {
		return ApplicationController.instance().getApiUrl() + "/API/MOBILEUSER/" + call;
	}
}
