package be.obravia.smstiming.util;

import android.app.Activity;

import obravia.helper.analytics.TrackerHelper;

import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.system.ApplicationController;

/**
 * Gives analytics the current user's custom variables: 1 the race licence status (unregistered,
 * preregistered or registered, as the licence screen's pages are named), 2 the gender.
 */
public class CustomVariableHelper {

	public static void addCustomVariables(Activity activity) {
		User user = ApplicationController.instance().getDatabaseManager().getUserDM().getCurrentUser();
		if (user == null || !user.isLoggedIn()) {
			TrackerHelper.setCustomVar(1, "status", "unregistered");
		} else {
			TrackerHelper.setCustomVar(1, "status", user.isRegistered() ? "registered" : "preregistered");
			TrackerHelper.setCustomVar(2, "gender", String.valueOf(user.getGender()));
		}
	}
}
