/*
 * Drives the live-timing screen against a local stub timing server and checks what it shows. open
 * sets the socket host and port on the shared ApplicationController before the activity is built,
 * so they are in place when it is created and resumed. waitFor pumps the main looper while the
 * socket works on its own thread. close pauses the activity after each test; both tests call open,
 * so mController is set by then.
 */
package be.obravia.smstiming.ui.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.race.view.LiveActivity;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.live.TimingStubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

	/**
	 * Controller of the activity the current test opened, kept so close can pause it.
	 */
	private ActivityController<LiveActivity> mController;

	private LiveActivity open(int port) {
		ApplicationController.instance().setLiveSocketUrl("localhost");
		ApplicationController.instance().setLiveSocketPort(port);
		mController = Robolectric.buildActivity(LiveActivity.class).setup();
		return mController.get();
	}

	/** Runs the main looper, letting the socket's thread work, until done or 5 s have passed. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 100 rounds of 50 ms, so about 5 s in all; the condition is checked before each
		// round, so a result that is already there costs no wait.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void close() {
		mController.pause();
	}

	@Test
	public void standingsOfTheTimingSystemShowInTheirOrder() throws Exception {
		TimingStubServer.start();
		final TableLayout table = (TableLayout) open(TimingStubServer.PORT).findViewById("live_table");
		waitFor(() -> table.getChildCount() > 1);

		// the header row, then the 6 drivers of stubs/data/heat.json, which is sorted by best lap
		assertEquals(7, table.getChildCount());
		// The empty string sorts before any text, so the first driver row always passes the order
		// check.
		String previousBest = "";
		for (int i = 1; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			assertEquals("" + i, cell(row, 0));
			// Best laps are compared as text, so the cells must be formatted so that text order is
			// time order; equal times are allowed.
			assertTrue(cell(row, 2) + " after " + previousBest, cell(row, 2).compareTo(previousBest) >= 0);
			// Column 3 must be empty in the first driver row and in no other row.
			assertEquals(i == 1, cell(row, 3).isEmpty());
			previousBest = cell(row, 2);
		}
	}

	@Test
	public void saysSoWhenItCannotConnect() throws Exception {
		// Port 0 lets the system pick a free port, and closing the socket at once leaves a port
		// nobody listens on, so the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		final View status = open(closedPort).findViewById("live_status");
		waitFor(() -> status.getVisibility() == View.VISIBLE);

		assertEquals(View.VISIBLE, status.getVisibility());
	}

	private static String cell(TableRow row, int column) {
		return ((TextView) row.getChildAt(column)).getText().toString();
	}
}
