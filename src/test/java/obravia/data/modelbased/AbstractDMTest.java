/*
 * Exercises the generic data-manager operations through UserDM, taken from the application's
 * database manager, so every call works on a real table inside the Robolectric app. user() builds
 * a User with only an id and a first name set.
 */
package obravia.data.modelbased;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import be.obravia.smstiming.data.datamanagers.UserDM;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.system.ApplicationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractDMTest {

	private static User user(String id, String firstname) {
		User user = new User();
		user.setId(id);
		user.setFirstname(firstname);
		return user;
	}

	@Test
	public void addUpdateAddOrUpdateAndDeleteRoundTrip() {
		UserDM dm = ApplicationController.instance().getDatabaseManager().getUserDM();

		dm.add(user("7", "Ann"));
		assertEquals("Ann", dm.getById("7").getFirstname());
		dm.update(user("7", "Bea"));
		assertEquals("Bea", dm.getById("7").getFirstname());

		dm.addOrUpdate(user("8", "Cy"));
		dm.addOrUpdate(user("8", "Di"));
		// addOrUpdate on id 8 replaces the row instead of adding one, so ids 7 and 8 give two
		// rows; getAll takes a selection, its arguments and an order column.
		assertEquals(2, dm.getAll(null, null, "_id").size());
		assertEquals("8", dm.getAll("F_US_FIRSTNAME = ?", new String[] { "Di" }, null).get(0).getId());

		// deleteById takes either an int or a String id.
		dm.deleteById(8);
		assertNull(dm.getById("8"));
		dm.deleteById("7");
		assertNull(dm.getById("7"));
	}

	@Test
	public void aRowStoredWithoutIdCanBeDeleted() {
		UserDM dm = ApplicationController.instance().getDatabaseManager().getUserDM();
		dm.add(user(null, "Ann"));
		dm.add(user("9", "Bea"));

		// A null id deletes only the row saved without an id, leaving the row with id 9.
		dm.deleteById((String) null);

		assertEquals(1, dm.getAll(null, null, null).size());
		assertEquals("9", dm.getAll(null, null, null).get(0).getId());
	}
}
