/*
 * Walks a new user through registration against the stub API. The form is filled in except for the
 * e-mail and refused, then completed and submitted, which leads to the QR-code screen and from
 * there to the profile. The @Before step starts and resets the stub and registers the device, so
 * the registration call has a device token. Each next screen is built by Robolectric from the
 * intent the previous one started, because nothing launches it by itself.
 */
package be.obravia.smstiming.ui.registration;

import static be.obravia.smstiming.ui.dashboard.DashboardActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.information.view.ProfileActivity;
import be.obravia.smstiming.ui.registration.view.QrCodeActivity;
import be.obravia.smstiming.ui.registration.view.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void registeredDevice() throws Exception {
		ApiStubServer.start();
		ApiStubServer.reset();
		ApplicationController.instance().getApiService().registerDevice("push-id", "en");
	}

	@Test
	public void registrationIsRefusedWithoutARequiredFieldThenGoesOnToTheQrScreenAndTheProfile() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(register);
		type(register, "firstname_edittext", "Kim");
		type(register, "lastname_edittext", "Claes");
		type(register, "nickname_edittext", "KimC");
		register.findViewById("male_button").performClick();
		register.findViewById("birthday_button").performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 4 picks the fifth month.
		date.updateDate(1995, 4, 17);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date listener's posted work, so the birthday is set before the form is
		// submitted.
		shadowOf(Looper.getMainLooper()).idle();
		register.findViewById("photo_button").performClick();
		ShadowDialog.getLatestDialog().findViewById(register.getResources().getIdentifier("btnTakePicture", "id",
				register.getPackageName())).performClick();
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		// Answers the picture request with RESULT_OK and a 40×40 bitmap as its "data" extra, so
		// the form has a picture.
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, photo);
		register.findViewById("acceptterms_checkbox").performClick();

		register.findViewById("submit_button").performClick();
		TextView error = (TextView) register.findViewById("error_text");
		// The e-mail is the only field left empty, so this error shows that it is required.
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(register.getString("SLERRORINCOMPLETEFIELDS"), error.getText().toString());
		// A refused form stores no current user.
		assertNull(ApplicationController.instance().getDatabaseManager().getUserDM().getCurrentUser());

		type(register, "email_edittext", "kim@example.com");
		register.findViewById("submit_button").performClick();
		settle(shadow);
		// settle runs first, and only then is the started activity read: the QR screen, opened
		// after the user has been registered and stored as current.
		Intent qr = shadow.getNextStartedActivity();
		assertEquals(QrCodeActivity.class.getName(), qr.getComponent().getClassName());
		User me = ApplicationController.instance().getDatabaseManager().getUserDM().getCurrentUser();
		assertEquals("KimC", me.getNickname());

		QrCodeActivity qrCode = Robolectric.buildActivity(QrCodeActivity.class, qr).setup().get();
		// The QR screen shows the stored user's confirmation code, and the profile below shows the
		// same code in its logged-in panel.
		assertEquals(me.getConfirmationCode(), ((TextView) qrCode.findViewById("cccode_text_QR")).getText().toString());
		qrCode.findViewById("continue_button").performClick();
		Intent profileIntent = shadowOf(qrCode).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profileIntent.getComponent().getClassName());

		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();
		assertEquals(View.VISIBLE, profile.findViewById("loggedin_panel").getVisibility());
		assertEquals(me.getConfirmationCode(), ((TextView) profile.findViewById("cccode_text")).getText().toString());
	}

	/**
	 * Sets a form field's text, looked up by its id name, as if it had been typed.
	 */
	private static void type(RegisterActivity activity, String field, String text) {
		((TextView) activity.findViewById(field)).setText(text);
	}
}
