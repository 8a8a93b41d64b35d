/*
 * Checks that the terms button on the registration form opens the terms screen, which shows the
 * terms synced from the stub API as plain text. The device is registered and all app data is
 * synced first, so the terms are stored before the form opens.
 */
package be.obravia.smstiming.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.registration.view.RegisterActivity;
import be.obravia.smstiming.ui.registration.view.TermsActivity;
import be.obravia.smstiming.web.api.IApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

	@Test
	public void theTermsButtonShowsTheSyncedTermsAsText() throws Exception {
		ApiStubServer.start();
		ApiStubServer.reset();
		IApiService api = ApplicationController.instance().getApiService();
		api.registerDevice("push-id", "en");
		api.getAllAppData();

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById("terms_button").performClick();
		Intent intent = shadowOf(register).getNextStartedActivity();
		assertEquals(TermsActivity.class.getName(), intent.getComponent().getClassName());

		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
		// The shown text is trimmed before comparing, so only the paragraphs and the blank lines
		// between them have to match.
		assertEquals("Terms and conditions\n\nDrivers follow the marshals' instructions and wear a helmet at all times.\n\n"
				+ "Your data is used for your race results and is never sold.",
				((TextView) terms.findViewById("terms_text")).getText().toString().trim());
	}
}
