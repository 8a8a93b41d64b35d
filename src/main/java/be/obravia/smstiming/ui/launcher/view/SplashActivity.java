/*
 * Runs the app's launch sequence around a splash image shown for 1000 and chooses where the user
 * lands afterwards. onCreate sets up HelperManager and handles a stored current user whose id is
 * null or empty. When the splash is shown and a data connection exists, a background thread does
 * several things: it registers for push, registers the device if no device token is stored yet,
 * updates the push id and fetches app data. A logged-in user clears mHasToRegister, and with a
 * stored token a second thread refreshes customer data. onSplashFinished reads mHasToRegister to
 * open either the sign-in choice screen or the profile screen.
 */
package be.obravia.smstiming.ui.launcher.view;

import android.content.Intent;
import android.os.Bundle;

import obravia.app.AbstractSplashActivity;
import obravia.helper.LanguageHelper;
import obravia.util.App;
import obravia.util.Logcat;
import obravia.util.NetworkManager;
import obravia.util.Res;

import be.obravia.smstiming.data.datamanagers.UserDM;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.system.GCMHelper;
import be.obravia.smstiming.system.HelperManager;
import be.obravia.smstiming.ui.information.view.ProfileActivity;
import be.obravia.smstiming.ui.registration.view.ChooseSignInTypeActivity;
import be.obravia.smstiming.web.api.ApiException;

public class SplashActivity extends AbstractSplashActivity {

	/**
	 * Starts true so the sign-in choice screen is the default destination; only onSplashShown sets
	 * it to false, and only for a logged-in user.
	 */
	private boolean mHasToRegister = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HelperManager.init(this);
		
		UserDM userDM 	= ApplicationController.instance().getDatabaseManager().getUserDM();
		User me 		= userDM.getCurrentUser();
		
		if (me != null) {
			// When the current user's id is null or empty, that same id is handed to deleteById.
			if (me.getId() == null || me.getId().length() == 0) {				
				userDM.deleteById(me.getId());
			}
		}
	}
	
	@Override
	protected int getSplashResource() {
		return Res.drawable("splash");
	}

	@Override
	protected long getSplashDuration() {
		return 1000;
	}

	@Override
	protected void onSplashShown() {
		User user = ApplicationController.instance().getDatabaseManager().getUserDM().getCurrentUser();
		
		if (NetworkManager.hasDataConnection(this)) {			
			new Thread() {
				public void run() {
					// The token is read before register() runs, so an empty value marks a first
					// launch; only then are registerDevice and the customer data fetch run.
					String regId = ApplicationController.instance().getSettingsHelper().getDeviceToken();
					
					GCMHelper.get().register();
					if (regId == null || regId.length() == 0) {
						try {
							ApplicationController.instance().getApiService().registerDevice(GCMHelper.get().getRegistrationId(), LanguageHelper.getSelectedLang());
						}
						catch (ApiException e) {
							if (App.DEBUGGABLE) {
								e.printStackTrace();
							}
							// This error is logged whether or not the build is debuggable, and the
							// customer data fetch below still runs after a failed registration.
							Logcat.e("API", "Register device: " + e.getExceptionType().toString() + (e.getInnerException() != null ? ", error: " + e.getInnerException().getMessage() : ""));
						}
							
						getAllCustomerData();
					}
					
					try {
						// updatePushId and getAllAppData run on every connected launch, whether or
						// not the device was just registered.
						ApplicationController.instance().getApiService().updatePushId(GCMHelper.get().getRegistrationId());
					} catch (ApiException e) {
						e.printStackTrace();
					}
					getAllAppData();
				}
			}.start();
		}
		// The flag is set here on the calling thread, so the destination does not depend on either
		// background thread finishing.
		if (user != null && user.isLoggedIn()) {
			mHasToRegister = false;
			
			String deviceToken = ApplicationController.instance().getSettingsHelper().getDeviceToken();
			// This second thread runs alongside the first and needs both a stored non-empty device
			// token and a connection.
			if (deviceToken != null && deviceToken.length() != 0 && NetworkManager.hasDataConnection(this)) {
		    	new Thread() {
					public void run() {
						// Registered
						if (user.isRegistered()) {
							getAllCustomerData();
						}
						// Finish profile
						else {
							// A logged-in user who is not registered gets customer data only when
							// the membership check returns true, after sendProfileFound.
							if (hasValidMembership()) {
								ApplicationController.instance().sendProfileFound();
								getAllCustomerData();
							}
						}
					}
				}.start();
			}
		}
	}
	
	@Override
	protected void onSplashFinished() {
		LanguageHelper.loadLanguage();
		
		// For example, a logged-in user has the flag false and lands on ProfileActivity with
		// fromDashboard set to false.
		Intent intent = new Intent(this, mHasToRegister ? ChooseSignInTypeActivity.class : ProfileActivity.class);
		intent.putExtra("fromDashboard", false);
		startActivity(intent);
	}
	
	private void getAllAppData() {
		try {
			ApplicationController.instance().getApiService().getAllAppData();
		} catch (ApiException e) {
			if (App.DEBUGGABLE) {
				e.printStackTrace();
			}
		}
	}
	
	private void getAllCustomerData() {
		try {
			ApplicationController.instance().getApiService().getAllCustomerData(false);
		} catch (ApiException e) {
			if (App.DEBUGGABLE) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Any ApiException leaves the result false, so a failed check counts as having no valid
	 * membership.
	 */
	private boolean hasValidMembership() {
		boolean hasMembership = false;
		try {
			hasMembership = ApplicationController.instance().getApiService().hasValidMembership();
		} catch (ApiException e) {
			if (App.DEBUGGABLE) {
				e.printStackTrace();
			}
		}
		return hasMembership;
	}
}
