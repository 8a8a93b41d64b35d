/*
 * Converts between FacebookFriend objects and rows of the Facebook friend table, with the same six
 * columns on the read and the write side, so a stored friend reads back unchanged.
 */
package be.obravia.smstiming.data.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;

import obravia.data.modelbased.AbstractDM;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.FacebookFriend;
import be.obravia.smstiming.data.tables.FacebookFriendTable;

/**
 * Maps the current user's Facebook friends, keyed by Facebook id.
 */
public class FacebookFriendDM extends AbstractDM<FacebookFriend, FacebookFriendTable> {

	public FacebookFriendDM(DatabaseManager databaseManager) {
		super(databaseManager, FacebookFriendTable.class);
	}

	@Override
	public FacebookFriend getObjectFromCursor(Cursor cursor) {
		FacebookFriend object = new FacebookFriend();

		object.setId(cgString(cursor, "_id"));
		object.setUserId(cgString(cursor, "F_FF_USER_ID"));
		object.setFirstname(cgString(cursor, "F_FF_FIRSTNAME"));
		object.setLastname(cgString(cursor, "F_FF_LASTNAME"));
		// The flag is stored as an int, and only 1 reads back as true, so any other stored value,
		// such as 0, gives false.
		object.setInvited(cgInt(cursor, "F_FF_INVITED") == 1);
		object.setPrevRaceTogether(cgString(cursor, "F_FF_PREV_RACE_TOGETHER"));

		return object;
	}

	@Override
	public ContentValues getContentValuesFromObject(FacebookFriend object) {
		ContentValues values = new ContentValues();

		values.put("_id", object.getId());
		values.put("F_FF_USER_ID", object.getUserId());
		values.put("F_FF_FIRSTNAME", object.getFirstname());
		values.put("F_FF_LASTNAME", object.getLastname());
		// Writes 1 or 0, the two values the read side tells apart.
		values.put("F_FF_INVITED", object.isInvited() ? 1 : 0);
		values.put("F_FF_PREV_RACE_TOGETHER", object.getPrevRaceTogether());

		return values;
	}
}
