/*
 * Runs one logged-in session through the settings screen: edit the profile, resync, then unlink.
 * The edit button opens the registration form in update mode, and its submit saves the nickname.
 * The resync fetches app data behind a progress dialog and is checked through a translation that
 * only the sync stores. Unlink, confirmed in its dialog, clears the current user and returns to
 * the splash screen. All steps share the one settings activity and its shadow, so started intents
 * are read in order.
 */
package be.obravia.smstiming.ui.settings;

import static be.obravia.smstiming.ui.dashboard.DashboardActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import be.obravia.smstiming.data.datamanagers.UserDM;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.launcher.view.SplashActivity;
import be.obravia.smstiming.ui.registration.view.RegisterActivity;
import be.obravia.smstiming.ui.settings.view.SettingsActivity;
import be.obravia.smstiming.util.TranslationHelper;
import be.obravia.smstiming.web.api.IApiService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void settingsEditTheProfileResyncAndUnlinkBackToTheSplash() throws Exception {
		ApiStubServer.start();
		ApiStubServer.reset();
		IApiService api = ApplicationController.instance().getApiService();
		api.registerDevice("push-id", "en");
		UserDM users = ApplicationController.instance().getDatabaseManager().getUserDM();
		users.saveCurrentUser(api.basicLogin("anna@example.com"));

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(settings);

		settings.findViewById("btnEditRaceprofile").performClick();
		Intent edit = shadow.getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), edit.getComponent().getClassName());
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, edit).setup().get();
		TextView nickname = (TextView) register.findViewById("nickname_edittext");
		assertEquals("AnnaP", nickname.getText().toString());
		nickname.setText("Speedy Anna");
		// Waits at most 30 rounds while the profile picture is loading, so submit is not pressed
		// before the form has settled.
		for (int i = 0; i < 30 && register.findViewById("picLoadingIndicator").isShown(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		register.findViewById("submit_button").performClick();
		// Up to 60 rounds of 100 ms looper time plus a 20 ms sleep let the API save finish the
		// form.
		for (int i = 0; i < 60 && !register.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(register.isFinishing());
		assertEquals("Speedy Anna", users.getCurrentUser().getNickname());

		// This translation is not stored before the resync, so its text is empty.
		assertEquals("", TranslationHelper.getTranslation("SLQRCODEDESC"));
		settings.findViewById("btnResync").performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog stays up while the sync runs; at most 50 rounds wait for it to close.
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The resync has stored the translation.
		assertFalse(TranslationHelper.getTranslation("SLQRCODEDESC").isEmpty());

		settings.findViewById("btnUnlink").performClick();
		// Presses the OK button in the unlink confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(settings.getResources().getIdentifier("btnOk", "id",
				settings.getPackageName())).performClick();
		// settle, shared with DashboardActivityTest, runs before the started activity is read.
		settle(shadow);
		assertEquals(SplashActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertNull(ApplicationController.instance().getDatabaseManager().getUserDM().getCurrentUser());
	}
}
