/*
 * Exercises the profile screen for three kinds of user against the stub API server. The server is
 * started and reset before each test, and the device is registered. A synced member sees the
 * profile panel, confirmation code, result counts and QR image. A preregistered user sees the
 * cashier text while the screen polls the server on its own thread until the stub reports a
 * membership. With no current user, the connect panel leads to sign-in. The text helper reads a
 * TextView's text by id.
 */
package be.obravia.smstiming.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.obravia.smstiming.data.datamanagers.UserDM;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.information.view.ProfileActivity;
import be.obravia.smstiming.ui.registration.view.ChooseSignInTypeActivity;
import be.obravia.smstiming.web.api.IApiService;

import com.sms.timing.hezemans.BackgroundSynchronizerManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	private IApiService mApi;
	private UserDM mUsers;

	@Before
	public void registeredDevice() throws Exception {
		ApiStubServer.start();
		ApiStubServer.reset();
		mApi = ApplicationController.instance().getApiService();
		// Every test starts with the device registered under the push id "push-id" and language
		// "en".
		mApi.registerDevice("push-id", "en");
		mUsers = ApplicationController.instance().getDatabaseManager().getUserDM();
	}

	@Test
	public void aSyncedMemberSeesTheQrCodeConfirmationCodeAndResults() throws Exception {
		mUsers.saveCurrentUser(mApi.basicLogin("anna@example.com"));
		// Pulls customer data so the results behind the counts are stored before the screen opens.
		mApi.getAllCustomerData(false);

		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		assertEquals(View.VISIBLE, profile.findViewById("profile_layout").getVisibility());
		assertEquals(View.GONE, profile.findViewById("cashier_text").getVisibility());
		assertEquals("AP1001", text(profile, "cccode_text"));
		// Anna finished heats in places 1, 2 and 2.
		assertEquals("x 3 x 1 x 2 x 0", text(profile, "finished_text") + " " + text(profile, "gold_text") + " "
				+ text(profile, "silver_text") + " " + text(profile, "bronze_text"));

		// The tag image of the device's token comes at 200 dp square.
		ImageView qr = (ImageView) profile.findViewById("qrcode_image");
		// Waits up to 30 rounds of 100 ms looper time plus a 20 ms real sleep for the drawable to
		// become a BitmapDrawable.
		for (int i = 0; i < 30 && !(qr.getDrawable() instanceof BitmapDrawable); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// 200 dp in pixels, truncated: density 1.5 gives 300 and density 2.625 gives 525.
		int side = (int) (200 * profile.getResources().getDisplayMetrics().density);
		assertEquals(side + "x" + side, qr.getDrawable().getIntrinsicWidth() + "x" + qr.getDrawable().getIntrinsicHeight());
	}

	@Test
	public void aPreregisteredUserIsPolledUntilAMembershipIsFoundAndRefreshShowsTheProfile() throws Exception {
		mUsers.saveCurrentUser(mApi.basicLogin("bram@example.com"));
		// A snapshot of the threads alive before the screen opens, so the search below finds only
		// threads started later.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());

		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// No membership yet: the profile panel is hidden and the cashier text is shown.
		assertEquals(View.GONE, profile.findViewById("profile_layout").getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById("cashier_text").getVisibility());
		assertEquals("BJ2002", text(profile, "cccode_text"));

		// Only the screen's own poll is watched: it waits five minutes between checks, an interrupt cuts that short.
		BackgroundSynchronizerManager.stop();
		Thread poll = null;
		// Checks up to 50 times, 20 ms apart, for a new TIMED_WAITING thread whose stack includes
		// ProfileActivity.pollServer.
		for (int i = 0; i < 50 && poll == null; i++) {
			Thread.sleep(20);
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t) && t.getState() == Thread.State.TIMED_WAITING
						&& Arrays.toString(t.getStackTrace()).contains("ProfileActivity.pollServer"))
					poll = t;
		}
		assertNotNull(poll);
		// The stub reports the membership for user 2 before the poll is woken, so its next check
		// finds it.
		ApiStubServer.setMembership("2", true);
		poll.interrupt();
		// Waits up to ten seconds; the poll thread must have ended once it found the membership.
		poll.join(10000);
		assertFalse(poll.isAlive());
		// Runs what the poll posted to the main thread before the dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's text view is found by resource name through getIdentifier, and its text
		// must equal the SLPROFILEFOUND string.
		assertEquals(profile.getString("SLPROFILEFOUND"), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(profile.getResources().getIdentifier("dialog_message_text", "id", profile.getPackageName())))
				.getText().toString());
		// The found membership is stored: the current user now has an expire date.
		assertNotNull(mUsers.getCurrentUser().getExpireDate());

		profile.findViewById("btnRefresh").performClick();
		// After refresh, waits up to 50 rounds for the profile panel to become visible.
		for (int i = 0; i < 50 && profile.findViewById("profile_layout").getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(View.VISIBLE, profile.findViewById("profile_layout").getVisibility());
		// User 2's results now show 3 finished and 2 bronze.
		assertEquals("x 3", text(profile, "finished_text"));
		assertEquals("x 2", text(profile, "bronze_text"));
	}

	@Test
	public void withoutALoggedInUserTheConnectPanelLeadsToSignIn() throws Exception {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		assertEquals(View.GONE, profile.findViewById("loggedin_panel").getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById("notloggedin_panel").getVisibility());

		profile.findViewById("connect_button").performClick();
		Intent signIn = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChooseSignInTypeActivity.class.getName(), signIn.getComponent().getClassName());
		// The default of true means a missing extra fails the check, so the intent must carry
		// fromDashboard as false.
		assertFalse(signIn.getBooleanExtra("fromDashboard", true));
		// The profile screen finishes itself as it opens sign-in.
		assertTrue(profile.isFinishing());
	}

	private static String text(ProfileActivity activity, String id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
