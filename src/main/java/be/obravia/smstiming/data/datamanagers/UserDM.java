/*
 * Maps user rows to User objects and back, and tracks which stored user is the current one through
 * the F_US_CURRENT_USER flag. Booleans are stored as 1 or 0 and dates as epoch milliseconds.
 * getCurrentUser reads the first flagged row, saveCurrentUser moves the flag to a given user
 * inside one transaction, and updateCurrentUser replaces the given user's row with a flagged copy.
 * getAllIds lists every stored id.
 */
package be.obravia.smstiming.data.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;

import obravia.data.modelbased.AbstractDM;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.Gender;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.data.models.Visibility;
import be.obravia.smstiming.data.tables.UserTable;

import java.util.Date;
import java.util.Vector;

public class UserDM extends AbstractDM<User, UserTable> {

    public static final String TAG = "UserDM";

    public UserDM(DatabaseManager databaseManager) {
        super(databaseManager, UserTable.class);
    }

    @Override
    public User getObjectFromCursor(Cursor cursor) {
        User object = new User();

        object.setId(cgString(cursor, "_id"));
        // Flags count as true only when the column is exactly 1, matching the 1 or 0 written by
        // getContentValuesFromObject.
        object.setCurrentUser(cgInt(cursor, "F_US_CURRENT_USER") == 1);
        object.setLoggedIn(cgInt(cursor, "F_US_LOGGED_IN") == 1);

        // Dates are stored as epoch milliseconds, and 0 is read back as no date.
        long expireDate = cgLong(cursor, "F_US_EXPIRE_DATE");
        object.setExpireDate(expireDate != 0 ? new Date(expireDate) : null);
        long birthday = cgLong(cursor, "F_US_BIRTHDAY");
        object.setBirthday(birthday != 0 ? new Date(birthday) : null);
        object.setFirstname(cgString(cursor, "F_US_FIRSTNAME"));
        object.setLastname(cgString(cursor, "F_US_LASTNAME"));
        object.setLastname2(cgString(cursor, "F_US_LASTNAME2"));
        object.setNickname(cgString(cursor, "F_US_NICKNAME"));
        object.setEmail(cgString(cursor, "F_US_EMAIL"));
        object.setMobileNumber(cgString(cursor, "F_US_MOBILE_NUMBER"));
        object.setPhoneNumber(cgString(cursor, "F_US_PHONENUMBER"));
        // Gender and visibility are stored as integers and turned into their types by parse; the
        // writer uses the other parse overload to go back.
        object.setGender(Gender.parse(cgInt(cursor, "F_US_GENDER")));
        object.setStreet(cgString(cursor, "F_US_STREET"));
        object.setHouseNumber(cgString(cursor, "F_US_HOUSE_NUMBER"));
        object.setBox(cgString(cursor, "F_US_BOX"));
        object.setPostalCode(cgString(cursor, "F_US_POSTAL_CODE"));
        object.setCity(cgString(cursor, "F_US_CITY"));
        object.setCountryId(cgString(cursor, "F_US_COUNTRY_ID"));
        object.setAllowMail(cgInt(cursor, "F_US_ALLOW_MAIL") == 1);
        object.setAcceptSocialMessages(cgInt(cursor, "F_US_ACCEPT_SOCIAL_MESSAGES") == 1);
        object.setSimpleRaceResults(cgString(cursor, "F_US_SIMPLE_RACE_RESULTS"));
        object.setVisibility(Visibility.parse(cgInt(cursor, "F_US_VISIBILITY")));
        object.setConfirmationCode(cgString(cursor, "F_US_CONFIRMATIONCODE"));

        return object;
    }

    @Override
    public ContentValues getContentValuesFromObject(User object) {
        ContentValues values = new ContentValues();

        values.put("_id", object.getId());
        values.put("F_US_CURRENT_USER", object.isCurrentUser() ? 1 : 0);
        values.put("F_US_LOGGED_IN", object.isLoggedIn() ? 1 : 0);

        // A missing date is written as SQL NULL rather than 0, so the column stays empty.
        if (object.getExpireDate() != null) {
            values.put("F_US_EXPIRE_DATE", object.getExpireDate().getTime());
        } else {
            values.putNull("F_US_EXPIRE_DATE");
        }

        values.put("F_US_FIRSTNAME", object.getFirstname());
        values.put("F_US_LASTNAME", object.getLastname());
        values.put("F_US_LASTNAME2", object.getLastname2());
        values.put("F_US_NICKNAME", object.getNickname());
        values.put("F_US_MOBILE_NUMBER", object.getMobileNumber());
        values.put("F_US_PHONENUMBER", object.getPhoneNumber());
        values.put("F_US_EMAIL", object.getEmail());
        values.put("F_US_GENDER", Gender.parse(object.getGender()));

        if (object.getBirthday() != null) {
            values.put("F_US_BIRTHDAY", object.getBirthday().getTime());
        } else {
            values.putNull("F_US_BIRTHDAY");
        }

        values.put("F_US_STREET", object.getStreet());
        values.put("F_US_HOUSE_NUMBER", object.getHouseNumber());
        values.put("F_US_BOX", object.getBox());
        values.put("F_US_POSTAL_CODE", object.getPostalCode());
        values.put("F_US_CITY", object.getCity());
        values.put("F_US_COUNTRY_ID", object.getCountryId());
        values.put("F_US_ALLOW_MAIL", object.isAllowMail() ? 1 : 0);
        values.put("F_US_ACCEPT_SOCIAL_MESSAGES", object.isAcceptSocialMessages() ? 1 : 0);
        values.put("F_US_SIMPLE_RACE_RESULTS", object.getSimpleRaceResults());
        values.put("F_US_VISIBILITY", Visibility.parse(object.getVisibility()));
        values.put("F_US_CONFIRMATIONCODE", object.getConfirmationCode());

        return values;
    }

    public User getCurrentUser() {
        // With several flagged rows the first one the query returns wins, since no ordering is
        // given; with none the method returns null.
        Cursor c = mDatabaseManager.getDatabase().query(mMainTable.getTableName(), null,
                "F_US_CURRENT_USER" + " = 1", null, null, null, null, null);

        if (c.moveToFirst()) {
            User object = getObjectFromCursor(c);
            c.close();

            return object;
        } else {
            c.close();
            return null;
        }
    }

    public boolean saveCurrentUser(User user) {
        try {
            // A null user changes nothing and the method still returns true.
            if (user != null) {
                // The flags are set on the caller's object before saving, so that object stays
                // changed even if the save fails.
                user.setCurrentUser(true);
                user.setLoggedIn(true);

                // One transaction, so a reader on another thread never finds the switch half done.
                mDatabaseManager.getDatabase().beginTransaction();
                try {
                    User tempUser = getCurrentUser();

                    // With no current user yet, getById decides between add and update so an
                    // existing row for this id is reused.
                    if (tempUser == null) {
                        if (getById(user.getId()) == null) {
                            add(user);
                        } else {
                            update(user);
                        }
                    } else {
                        // The previous holder is unflagged first so that only the new user carries
                        // the flag afterwards; if both share an id, the addOrUpdate below sets the
                        // flag back on that row.
                        tempUser.setCurrentUser(false);
                        update(tempUser);
                        user.setCurrentUser(true);
                        addOrUpdate(user);
                    }
                    mDatabaseManager.getDatabase().setTransactionSuccessful();
                } finally {
                    // Ending without setTransactionSuccessful rolls back the whole switch; the
                    // exception then reaches the outer catch and the method returns false.
                    mDatabaseManager.getDatabase().endTransaction();
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Update the given user to the current_user.
     * 
     * @param object
     *            user to store as the current user
     */
    public void updateCurrentUser(User object) {
        // Replaces the row by deleting and re-adding it, outside any transaction; unlike
        // saveCurrentUser it leaves the flag on other users and the logged-in flag as they are.
        deleteById(object.getId());
        object.setCurrentUser(true);
        add(object);
    }

    /**
     * Retrieve all ids of user objects.
     * 
     * @return Vector with object ids.
     */
    public Vector<String> getAllIds() {
        // Create the cursor
        Cursor c = mDatabaseManager.getDatabase().query(mMainTable.getTableName(), new String[] {
                "_id"
        }, null, null, null, null, null);
        // The count sizes the vector and bounds the loop; on an empty table moveToFirst fails, the
        // loop never runs and an empty vector is returned.
        int cursor_length = c.getCount();

        // Reserve the space
        Vector<String> result = new Vector<String>(cursor_length);
        c.moveToFirst();
        for (int i = 0; i < cursor_length; i++) {
            // Add the current element to the result vector
            result.add(c.getString(0));

            // Move the cursor to the next element
            c.moveToNext();
        }
        c.close();

        return result;
    }
}
