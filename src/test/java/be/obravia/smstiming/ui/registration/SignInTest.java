/*
 * Covers the sign-in screens against the stub API: login by e-mail, an unknown login, Facebook
 * sign-in without an account, and Facebook sign-in that offers a possible account to confirm by
 * e-mail. Each flow presses a button, runs settle so the background tasks and their main-thread
 * results complete, and then checks the started intent, the result code or the stored current
 * user. Screens are chained by hand: the test builds the next activity from the recorded intent
 * and returns results through receiveResult. Facebook.userId is a static field the tests change,
 * so @After sets it back.
 */
package be.obravia.smstiming.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.general.STActivity;
import be.obravia.smstiming.ui.information.view.ProfileActivity;
import be.obravia.smstiming.ui.registration.view.ChooseSignInTypeActivity;
import be.obravia.smstiming.ui.registration.view.FacebookLoginActivity;
import be.obravia.smstiming.ui.registration.view.RegisterActivity;
import be.obravia.smstiming.ui.settings.view.SettingsActivity;

import com.facebook.android.Facebook;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.api.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void startApi() {
		ApiStubServer.start();
		ApiStubServer.reset();
	}

	@After
	public void restoreFacebookUser() {
		// Resets the static field, so a test that changed it does not pass its value on to the
		// next test.
		Facebook.userId = "100000000000004";
	}

	@Test
	public void loginFoundByEmailOpensTheProfileOfTheNewCurrentUserWithItsRacesAndMessages() throws Exception {
		ChooseSignInTypeActivity activity = login("anna@example.com");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
		// fromDashboard defaults to true in this lookup, so reading false proves the extra was set
		// to false.
		assertTrue(next.getBooleanExtra("alreadyloggedin", false));
		assertFalse(next.getBooleanExtra("fromDashboard", true));
		assertEquals("1", currentUser().getId());
		assertTrue(currentUser().isLoggedIn());

		// Fetched before the licence opens: Anna finished heats in places 1, 2 and 2, and has two unread messages.
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
		// Finished count, then gold, silver and bronze: places 1, 2 and 2 give 3 finished, 1 first
		// place, 2 second places and no third.
		assertEquals("x 3 x 1 x 2 x 0", text(profile, "finished_text") + " " + text(profile, "gold_text") + " "
				+ text(profile, "silver_text") + " " + text(profile, "bronze_text"));
		assertEquals(2, ApplicationController.instance().getDatabaseManager().getMessageDM().getUnreadMessagesCount());
	}

	@Test
	public void loginNotFoundSaysSoAndOpensNothing() throws Exception {
		ChooseSignInTypeActivity activity = login("nobody@example.com");
		TextView error = (TextView) activity.findViewById("error_text");
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(activity.getString("SLACCOUNTNOTFOUND"), error.getText().toString());
		// An unknown login starts no screen and stores no user.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(currentUser());
	}

	@Test
	public void facebookSignInWithoutAccountGoesOnToRegistrationPrefilledWithTheFacebookProfile() throws Exception {
		Facebook.userId = "100000000000004";
		ChooseSignInTypeActivity choose = Robolectric.buildActivity(ChooseSignInTypeActivity.class).setup().get();
		choose.findViewById("facebook_button").performClick();
		ShadowActivity.IntentForResult request = shadowOf(choose).getNextStartedActivityForResult();
		// The Facebook login is started for a result, with SettingsActivity.CODE as its request
		// code.
		assertEquals(SettingsActivity.CODE, request.requestCode);

		FacebookLoginActivity facebook = Robolectric.buildActivity(FacebookLoginActivity.class, request.intent).setup().get();
		// Lets the Facebook lookup finish; the stub has no account for this user id, so the
		// activity ends with NOT_FOUND.
		settle();
		assertTrue(facebook.isFinishing());
		assertEquals(SettingsActivity.NOT_FOUND, shadowOf(facebook).getResultCode());

		// The result is delivered to the chooser by hand, as if the Facebook screen had returned
		// it.
		shadowOf(choose).receiveResult(request.intent, SettingsActivity.NOT_FOUND, null);
		Intent next = shadowOf(choose).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		// With the fb extra, the form is prefilled from the Facebook profile and shows the
		// timeline option, as checked below.
		assertTrue(next.getBooleanExtra("fb", false));

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		assertEquals("Dana Claes dana@example.com", text(register, "firstname_edittext") + " " + text(register, "lastname_edittext")
				+ " " + text(register, "email_edittext"));
		assertEquals(View.VISIBLE, register.findViewById("postOnTimelineContainer").getVisibility());
	}

	@Test
	public void aPossibleAccountIsTakenOnlyWithItsEmail() throws Exception {
		Facebook.userId = "100000000000002";
		FacebookLoginActivity facebook = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
		settle();
		ListView accounts = (ListView) facebook.findViewById("accounts_list");
		// This Facebook user has a possible account, so the account list shows and the activity
		// does not finish.
		assertEquals(View.VISIBLE, facebook.findViewById("accounts_panel").getVisibility());
		assertEquals("Bram Janssens", accounts.getAdapter().getItem(0));
		accounts.setItemChecked(0, true);

		EditText email = (EditText) facebook.findViewById("email_edittext");
		email.setText("someone@example.com");
		facebook.findViewById("confirm_button").performClick();
		settle();
		// A wrong e-mail keeps the screen open with the not-found message; only the account's own
		// e-mail confirms it.
		assertFalse(facebook.isFinishing());
		assertEquals(facebook.getString("SLACCOUNTNOTFOUND"), ((TextView) facebook.findViewById("error_text")).getText().toString());

		email.setText("bram@example.com");
		facebook.findViewById("confirm_button").performClick();
		settle();
		assertEquals(SettingsActivity.OK, shadowOf(facebook).getResultCode());
		// The confirmed account becomes the current user.
		assertEquals("2", currentUser().getId());
	}

	/**
	 * Types the login, presses the button and settles, so callers see the finished outcome.
	 */
	private static ChooseSignInTypeActivity login(String input) throws InterruptedException {
		ChooseSignInTypeActivity activity = Robolectric.buildActivity(ChooseSignInTypeActivity.class).setup().get();
		((EditText) activity.findViewById("login_edittext")).setText(input);
		activity.findViewById("login_button").performClick();
		settle();
		return activity;
	}

	private static String text(STActivity activity, String id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static User currentUser() {
		return ApplicationController.instance().getDatabaseManager().getUserDM().getCurrentUser();
	}

	/** Lets the queued AsyncTasks finish, then runs what they posted to the main thread. */
	public static void settle() throws InterruptedException {
		// Three rounds, so tasks started by the results of earlier tasks are also drained, up to
		// two levels deep.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs one task at a time in order, so this countDown runs only after
			// every task queued before it; each round waits at most 10 s.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(10, TimeUnit.SECONDS);
			// Then runs what those tasks posted to the main looper, such as their onPostExecute.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
