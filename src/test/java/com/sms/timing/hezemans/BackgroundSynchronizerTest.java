package com.sms.timing.hezemans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.obravia.smstiming.data.datamanagers.UserDM;
import be.obravia.smstiming.system.ApplicationController;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSynchronizerTest {

	@Before
	public void setUp() {
		ApiStubServer.start();
		ApiStubServer.reset();
		BackgroundSynchronizerManager.stop();
	}

	@After
	public void tearDown() {
		BackgroundSynchronizerManager.stop();
	}

	@Test
	public void aPreregisteredUserIsPolledUntilTheVenueGivesAMembership() throws Exception {
		ApplicationController app = ApplicationController.instance();
		UserDM users = app.getDatabaseManager().getUserDM();
		users.saveCurrentUser(app.getApiService().basicLogin("bram@example.com"));
		AtomicInteger heard = new AtomicInteger();
		IBackgroundSynchronizerListener listener = heard::incrementAndGet;
		BackgroundSynchronizer synchronizer = BackgroundSynchronizerManager.getInstance();
		synchronizer.startIfNeeds(listener);

		// none yet: the poll waits 10 s between checks; an interrupt cuts the wait short.
		// Past the ten minutes polling ends, and a later start polls again.
		Thread poll = pollThread();
		synchronizer.mStartTime -= 601;
		poll.interrupt();
		poll.join(10000);
		assertFalse(poll.isAlive());
		synchronizer.startIfNeeds(listener);
		poll = pollThread();
		ApiStubServer.setMembership("2", true);
		poll.interrupt();
		poll.join(10000);
		assertFalse(poll.isAlive());
		assertEquals(1, heard.get());
		assertTrue(users.getCurrentUser().isRegistered());

		// a registered user is not polled, even when asked again after a logout
		synchronizer.logout();
		synchronizer.startIfNeeds(listener);
		Thread.sleep(300);
		assertEquals(1, heard.get());
	}

	/** The background poll, once it waits between two checks. */
	private static Thread pollThread() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getState() == Thread.State.TIMED_WAITING && Arrays.toString(t.getStackTrace()).contains("BackgroundSynchronizer.pollServer"))
					return t;
		}
		throw new AssertionError("no poll");
	}
}
