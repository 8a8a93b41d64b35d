/*
 * Checks the profile form as Settings opens it: it shows the stored user, and Back asks to save
 * only after a change. Anna is logged in through the stub API, given a phone number and stored as
 * current user. edit() then opens the form three times from that same stored user: once unchanged,
 * once with only a new picture, and once with a new nickname. The save answered with Yes is
 * checked both in the local store and on the server.
 */
package be.obravia.smstiming.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import be.obravia.smstiming.data.datamanagers.UserDM;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.registration.view.RegisterActivity;
import be.obravia.smstiming.web.api.IApiService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	@Test
	public void theFormShowsTheUserAndBackAsksToSaveOnlyAfterAChange() throws Exception {
		ApiStubServer.start();
		ApiStubServer.reset();
		IApiService api = ApplicationController.instance().getApiService();
		api.registerDevice("push-id", "en");
		UserDM users = ApplicationController.instance().getDatabaseManager().getUserDM();
		User anna = api.basicLogin("anna@example.com");
		anna.setPhoneNumber("03 200 00 01");
		users.saveCurrentUser(anna);

		// Unchanged, back leaves at once.
		RegisterActivity register = edit();
		assertEquals("Peeters", text(register, "lastname_edittext"));
		// Phone and ID-passport are joined into one string, with the ID field quoted so that an
		// empty value shows as ''.
		assertEquals("03 200 00 01 ''", text(register, "phone_edittext") + " '" + text(register, "idpassport_edittext") + "'");
		assertEquals("11/1/1990", text(register, "birthday_button"));
		register.onBackPressed();
		assertTrue(register.isFinishing());
		// getLatestDialog is null, so an unchanged form leaves without showing any dialog.
		assertNull(ShadowDialog.getLatestDialog());

		// A new picture alone asks; "no" leaves without saving.
		register = edit();
		register.findViewById("photo_button").performClick();
		// Opens the picture dialog and presses its take-picture button, which starts another
		// activity for a result; the next lines feed that activity a 40×40 bitmap in the "data"
		// extra.
		ShadowDialog.getLatestDialog().findViewById(register.getResources().getIdentifier("btnTakePicture", "id",
				register.getPackageName())).performClick();
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), Activity.RESULT_OK, photo);
		register.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(register.getString("SLSAVECHANGES"), shadowOf(ask).getMessage().toString());
		// While the question is open, the form stays open.
		assertFalse(register.isFinishing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs what the No button posted, and only then is finishing
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(register.isFinishing());

		// A changed field asks; "yes" saves it through the API.
		register = edit();
		((TextView) register.findViewById("nickname_edittext")).setText("Speedy Anna");
		register.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The save goes through the API off the main thread; up to 60 rounds of 100 ms looper time
		// plus a 20 ms sleep let it return and finish the form.
		for (int i = 0; i < 60 && !register.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(register.isFinishing());
		assertEquals("Speedy Anna", users.getCurrentUser().getNickname());
		// Logging in again fetches Anna from the stub, which shows that the new nickname reached
		// the server and not only the local store.
		assertEquals("Speedy Anna", api.basicLogin("anna@example.com").getNickname());
	}

	/** The form as Settings opens it, once the user's picture has been looked up. */
	private static RegisterActivity edit() throws InterruptedException {
		Intent intent = new Intent(ApplicationController.instance(), RegisterActivity.class).putExtra("onlyUpdateUser", true);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		// Waits at most 30 rounds while the picture loading indicator is visible, so the form has
		// settled before the caller reads or changes it.
		for (int i = 0; i < 30 && register.findViewById("picLoadingIndicator").isShown(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return register;
	}

	private static String text(RegisterActivity activity, String id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
