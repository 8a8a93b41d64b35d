/*
 * Checks how UserDM.saveCurrentUser picks and stores the current user, and how a stored user
 * compares with a registration form. Each test takes the UserDM from the app's database manager,
 * and the user helper builds a male user with an id and a nickname. Saving a new id moves the
 * current flag to that user, while saving the same id again updates it in place. A stored
 * non-current user is updated rather than duplicated. equalsUserForRegistration treats the form's
 * empty values as matching unset stored ones.
 */
package be.obravia.smstiming.data.datamanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import be.obravia.smstiming.data.models.Gender;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.data.models.Visibility;
import be.obravia.smstiming.system.ApplicationController;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDMTest {

	private UserDM mDM;

	@Before
	public void setUp() {
		mDM = ApplicationController.instance().getDatabaseManager().getUserDM();
	}

	private static User user(String id, String nickname) {
		User user = new User();
		user.setId(id);
		user.setNickname(nickname);
		user.setGender(Gender.Male);
		return user;
	}

	@Test
	public void saveCurrentUserSwitchesTheCurrentUser() {
		// A fresh database has no current user.
		assertNull(mDM.getCurrentUser());
		assertTrue(mDM.saveCurrentUser(user("1", "one")));
		assertEquals("1", mDM.getCurrentUser().getId());
		assertTrue(mDM.getCurrentUser().isLoggedIn());

		assertTrue(mDM.saveCurrentUser(user("2", "two")));
		assertEquals("2", mDM.getCurrentUser().getId());
		// The previous current user stays stored but loses the current flag.
		assertFalse(mDM.getById("1").isCurrentUser());

		// The same user saved again stays current.
		assertTrue(mDM.saveCurrentUser(user("2", "two again")));
		assertEquals("two again", mDM.getCurrentUser().getNickname());
		// Two ids in total: saving user 2 again did not add a row.
		assertEquals(2, mDM.getAllIds().size());
	}

	@Test
	public void saveCurrentUserUpdatesAStoredUserWhenNoneIsCurrent() {
		mDM.add(user("3", "synced"));
		User login = user("3", "logged in");
		// With an expire date set, the stored user reports isRegistered; the third test shows a
		// user saved without one does not.
		login.setExpireDate(new Date(2000000000000L));
		assertTrue(mDM.saveCurrentUser(login));

		User current = mDM.getCurrentUser();
		assertEquals("logged in", current.getNickname());
		assertTrue(current.isRegistered());
		assertNull(current.getBirthday());
		// One row: the already stored user 3 was updated, not copied.
		assertEquals(1, mDM.getAllIds().size());
	}

	@Test
	public void storedUserEqualsTheUnchangedRegistrationForm() {
		User synced = user("4", "nick");
		synced.setFirstname("Ann");
		// Uses the deprecated year-offset Date constructor; the form below must use the same
		// values for the comparison to match.
		synced.setBirthday(new Date(90, 2, 5));
		mDM.saveCurrentUser(synced);
		User stored = mDM.getCurrentUser();
		assertFalse(stored.isRegistered());

		// As the form builds it: empty texts where nothing is stored, everyone can see the profile.
		User form = new User("Ann", "", "", "nick", "", "", "", "", Gender.Male, new Date(90, 2, 5), "", "", "", "", "", null,
				false, false, null, Visibility.parse(2), "");
		// The stored user and the form match here. Changing only the birthday by one day is then
		// enough to break equality.
		assertTrue(stored.equalsUserForRegistration(form));
		form.setBirthday(new Date(90, 2, 6));
		assertFalse(stored.equalsUserForRegistration(form));

		// With no birthday stored, the form's empty one (epoch 0) is no change.
		synced.setBirthday(null);
		// Saving the same id again replaces the stored birthday with null.
		mDM.saveCurrentUser(synced);
		form.setBirthday(new Date(0));
		assertTrue(mDM.getCurrentUser().equalsUserForRegistration(form));
	}
}
