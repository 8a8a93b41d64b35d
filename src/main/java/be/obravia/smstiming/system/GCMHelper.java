package be.obravia.smstiming.system;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers the device for push messages with the configured sender id. HelperManager gives it
 * its context.
 */
public class GCMHelper {

	private static GCMHelper sInstance;

	private Context mContext;
	private String mSenderId;

	public static synchronized GCMHelper get() {
		if (sInstance == null) {
			sInstance = new GCMHelper();
		}
		return sInstance;
	}

	void setContext(Context context) {
		mContext = context;
	}

	public void setSenderId(String senderId) {
		mSenderId = senderId;
	}

	public void register() {
		GCMRegistrar.register(mContext, mSenderId);
	}

	/** The push registration id, "" before registering. */
	public String getRegistrationId() {
		return GCMRegistrar.getRegistrationId(mContext);
	}
}
