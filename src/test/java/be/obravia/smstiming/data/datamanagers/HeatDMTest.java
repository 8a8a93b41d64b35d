/*
 * Checks HeatDM's heat queries against a small fixed dataset, stored through the app's database
 * managers under Robolectric. setUp saves user 1 as the current user. For each user-heat pair it
 * then stores the heat, plus a driver row linking that user to it. The ids helper drains a cursor
 * into its _id values, so each test compares ordered lists and also pins down the order each query
 * returns.
 */
package be.obravia.smstiming.data.datamanagers;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.FacebookFriend;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.data.models.race.Driver;
import be.obravia.smstiming.data.models.race.Heat;
import be.obravia.smstiming.system.ApplicationController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeatDMTest {

	private DatabaseManager mDM;
	private HeatDM mHeatDM;

	/** Me (1) drove heats 9 and 10, my friend (2) heats 10 and 7, a stranger (3) heat 8. */
	@Before
	public void setUp() {
		mDM = ApplicationController.instance().getDatabaseManager();
		mHeatDM = mDM.getHeatDM();
		User me = new User();
		me.setId("1");
		mDM.getUserDM().saveCurrentUser(me);
		// Each pair is {user id, heat id}. Heat 10 goes through addOrUpdate twice, yet the
		// expected lists hold it once.
		String[][] drives = { { "1", "9" }, { "1", "10" }, { "2", "10" }, { "2", "7" }, { "3", "8" } };
		for (String[] drive : drives) {
			Heat heat = new Heat();
			heat.setId(drive[1]);
			mHeatDM.addOrUpdate(heat);
			Driver driver = new Driver();
			// Driver ids join user and heat, for example "2-10", so every pair gets its own driver
			// row.
			driver.setId(drive[0] + "-" + drive[1]);
			driver.setUserId(drive[0]);
			driver.setHeatId(drive[1]);
			mDM.getDriverDM().add(driver);
		}
	}

	private static List<String> ids(Cursor cursor) {
		List<String> ids = new ArrayList<String>();
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(cursor.getColumnIndex("_id")));
		}
		// Closes the cursor after draining it, so tests can pass a query result straight in.
		cursor.close();
		return ids;
	}

	/**
	 * Marks user 2 as a Facebook friend; until this runs, user 2 is just another driver.
	 */
	private void addFriend() {
		FacebookFriend friend = new FacebookFriend();
		friend.setId("fb2");
		friend.setUserId("2");
		mDM.getFacebookFriendDM().add(friend);
	}

	@Test
	public void withoutFriendsTheFriendQueriesGiveMyHeats() {
		// Heat 10 comes before 9 even though 9 was stored first. With no friend rows, the friends
		// query still returns the current user's heats rather than nothing.
		assertEquals(Arrays.asList("10", "9"), ids(mHeatDM.cursorGetHeatsFromMe()));
		assertEquals(Arrays.asList("10", "9"), ids(mHeatDM.cursorGetHeatsFromFriends()));
		assertEquals(Arrays.asList("10", "9"), ids(mHeatDM.cursorGetHeatsFromMeAndFriends()));
	}

	@Test
	public void friendsHeatsNewestFirst() {
		addFriend();
		// The friends query gives heats 10 (shared with me) and 7. User 3's heat 8 stays out
		// because user 3 is not a friend.
		assertEquals(Arrays.asList("10", "7"), ids(mHeatDM.cursorGetHeatsFromFriends()));
		// The combined query lists heat 10 once, although both users drove it.
		assertEquals(Arrays.asList("10", "9", "7"), ids(mHeatDM.cursorGetHeatsFromMeAndFriends()));
	}

	@Test
	public void sharedHeatsAndHeatsByCustomer() {
		// Only heat 10 has drivers for both users 1 and 2.
		assertEquals(Arrays.asList("10"), ids(mHeatDM.cursorGetHeatsWhichShareDrivers("1", "2", null, true)));
		// The third and fourth arguments choose the sort column and direction. Here user 2's heats
		// come back as 7 before 10, and user 3 has only heat 8.
		assertEquals(Arrays.asList("7", "10"), ids(mHeatDM.cursorGetHeatsByCustomerId("2", "D.F_HE_ID", true)));
		assertEquals(Arrays.asList("8"), ids(mHeatDM.cursorGetHeatsByCustomerId("3", "H._id", false)));
	}
}
