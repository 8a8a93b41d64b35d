/*
 * Drives the sliding dashboard drawer on the profile screen. It checks that each dashboard button
 * closes the drawer and that every button except the screen's own section then starts its
 * activity. saveMember and settle are public static helpers: one stores a logged-in current user,
 * the other advances Robolectric's main looper in steps while real threads run. Before each button
 * the test reopens the drawer with back, and it reads the started intent only after settle.
 */
package be.obravia.smstiming.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SlidingDrawer;

import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.booking.BookingActivity;
import be.obravia.smstiming.ui.inbox.view.NewsListActivity;
import be.obravia.smstiming.ui.information.view.ProfileActivity;
import be.obravia.smstiming.ui.practical.view.PracticalListActivity;
import be.obravia.smstiming.ui.race.view.LiveActivity;
import be.obravia.smstiming.ui.settings.view.SettingsActivity;
import be.obravia.smstiming.ui.stats.view.MyStatsActivity;
import be.obravia.smstiming.ui.track.view.TrackActivity;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

	/** A logged-in member, as a sync stores one. */
	public static void saveMember() {
		User me = new User();
		me.setId("1");
		me.setFirstname("Ann");
		me.setNickname("Annie");
		me.setLoggedIn(true);
		// Expires one day (86,400,000 ms) from now, so the membership is valid throughout the
		// test.
		me.setExpireDate(new Date(System.currentTimeMillis() + 86400000L));
		ApplicationController.instance().getDatabaseManager().getUserDM().saveCurrentUser(me);
	}

	/** Runs the main looper and the app's own threads for up to three seconds, until an activity is started. */
	public static void settle(ShadowActivity activity) throws InterruptedException {
		// Runs up to 30 rounds of 100 ms looper time plus a 20 ms real sleep. It stops early once
		// a start is queued, and returns quietly on timeout so the caller's assertions report the
		// failure. peekNextStartedActivity leaves the intent queued for getNextStartedActivity.
		for (int i = 0; i < 30 && activity.peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real sleep gives background threads time to post work to the looper before the
			// next idle.
			Thread.sleep(20);
		}
	}

	@Test
	public void eachSectionOpensFromTheDashboardOnceTheDrawerHasClosed() throws Exception {
		saveMember();
		Intent intent = new Intent(ApplicationController.instance(), ProfileActivity.class);
		intent.putExtra("fromDashboard", false);
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
		// The drawer is checked only after the screen receives window focus, as it would when
		// shown.
		controller.windowFocusChanged(true);
		ProfileActivity activity = controller.get();
		ShadowActivity shadow = shadowOf(activity);
		SlidingDrawer drawer = (SlidingDrawer) activity.findViewById("dashboard_drawer");
		assertTrue(drawer.isOpened());

		// The screen's own section only closes the dashboard.
		activity.findViewById("btn_racelicense").performClick();
		settle(shadow);
		assertFalse(drawer.isOpened());
		// getNextStartedActivity also takes the intent off the queue, so the loop below sees only
		// starts caused by its own clicks.
		assertNull(shadow.getNextStartedActivity());

		String[] buttons = { "btn_stats", "btn_inbox", "btn_live", "btn_track", "btn_info", "btn_booking", "dashboard_btn_settings" };
		// Runs parallel to buttons: screens[i] is the activity that buttons[i] must start.
		Class<?>[] screens = { MyStatsActivity.class, NewsListActivity.class, LiveActivity.class, TrackActivity.class,
				PracticalListActivity.class, BookingActivity.class, SettingsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// Each click leaves the drawer closed, so back reopens it; one second of looper time
			// lets it finish opening.
			if (!drawer.isOpened()) {
				activity.onBackPressed();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			assertTrue(drawer.isOpened());
			activity.findViewById(buttons[i]).performClick();
			settle(shadow);
			assertFalse(drawer.isOpened());
			// The intent is read after the drawer is seen closed, matching the order the test name
			// requires.
			assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}

	}
}
