/*
 * Checks the personal stats list: the current user's heats, newest first, each with position, best
 * lap and gap. User 7 is stored and the list starts empty. Three heat results are then written
 * straight to the DMs, and notifying the "customerdata" listeners makes the open screen reload.
 * Only heats 9 and 10 belong to user 7, so heat 11 is left out.
 */
package be.obravia.smstiming.ui.stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.core.ListenerManager;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.data.models.race.Driver;
import be.obravia.smstiming.data.models.race.Heat;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.stats.view.MyStatsActivity;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyStatsActivityTest {

	@Test
	public void syncedHeatsOfTheUserShowNewestFirstWithTheirResults() {
		DatabaseManager dm = ApplicationController.instance().getDatabaseManager();
		User me = new User();
		me.setId("7");
		dm.getUserDM().saveCurrentUser(me);

		MyStatsActivity activity = Robolectric.buildActivity(MyStatsActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById("stats_list");
		assertEquals(View.VISIBLE, activity.findViewById("emptyview").getVisibility());

		addResult(dm, "9", "Heat 9", "7", 2, 61005, "+1.2");
		addResult(dm, "10", "Heat 10", "7", 1, 45123, "");
		addResult(dm, "11", "Heat 11", "8", 1, 44000, "");
		// The open screen learns of the new rows through this listener, and idling the main looper
		// runs its update.
		ListenerManager.notifyListeners("customerdata");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.GONE, activity.findViewById("emptyview").getVisibility());
		// Two rows, because heat 11 belongs to user 8.
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is heat 9, the older one; heat 10 is newer and comes first.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Heat 9", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		// 61005 ms shows as 1:01.005, and heat 9's start shows as 01.02.24 18:30.
		assertEquals("01.02.24 18:30 · position 2 · best lap 1:01.005 · gap +1.2",
				((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	private static void addResult(DatabaseManager dm, String heatId, String name, String userId,
			int position, long bestLap, String gap) {
		Heat heat = new Heat();
		heat.setId(heatId);
		heat.setName(name);
		// Calendar months count from 0, so 1 is February; the day is heatId - 8, so heat 9 starts
		// on the 1st and heat 10 on the 2nd, both at 18:30.
		heat.setStartTime(new GregorianCalendar(2024, 1, Integer.parseInt(heatId) - 8, 18, 30).getTime());
		dm.getHeatDM().addOrUpdate(heat);
		Driver driver = new Driver();
		// The driver id joins the heat and user ids, so each heat-user pair gets its own row.
		driver.setId(heatId + "-" + userId);
		driver.setHeatId(heatId);
		driver.setUserId(userId);
		driver.setPosition(position);
		driver.setLow(bestLap);
		driver.setGap(gap);
		dm.getDriverDM().addOrUpdate(driver);
	}
}
