/*
 * Drives a minimal AbstractSplashActivity subclass under Robolectric's paused main looper to check
 * when the splash is shown and finished. SystemClock.uptimeMillis only moves as the looper is
 * idled, so the time between creation and finish comes out as an exact number of milliseconds.
 */
package obravia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AbstractSplashActivityTest {

	/**
	 * Every hook only records: shown counts calls to onSplashShown, and finishedAt stays 0 until
	 * onSplashFinished runs.
	 */
	public static class Splash extends AbstractSplashActivity {
		long created;
		int shown;
		long finishedAt;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Read before super.onCreate, so the difference with finishedAt spans everything the
			// base class does from its own creation onward.
			created = SystemClock.uptimeMillis();
			super.onCreate(savedInstanceState);
		}

		protected int getSplashResource() {
			return 0;
		}

		protected long getSplashDuration() {
			return 1000;
		}

		protected void onSplashShown() {
			shown++;
		}

		protected void onSplashFinished() {
			finishedAt = SystemClock.uptimeMillis();
		}
	}

	@Test
	public void splashIsShownOnceThenFinishedAfterItsDuration() {
		Splash splash = Robolectric.setupActivity(Splash.class);
		assertEquals(1, splash.shown);
		assertEquals(0, splash.finishedAt);
		assertFalse(splash.isFinishing());

		// Moving the clock forward by exactly the 1000 ms duration is expected to run the finish,
		// giving finishedAt − created = 1000 and a finishing activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1000, splash.finishedAt - splash.created);
		assertTrue(splash.isFinishing());
		assertEquals(1, splash.shown);
	}

	@Test
	public void aSplashLeftEarlyGoesNowhere() {
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		// Destroyed before the duration passes; after the clock then moves the full 1000 ms,
		// finishedAt must still be 0.
		controller.pause().stop().destroy();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(0, controller.get().finishedAt);
	}
}
