/*
 * Converts between Driver objects and rows of the driver table, and queries one user's rows. Both
 * mapping methods use the same eight columns, so a saved driver reads back with the same values.
 */
package be.obravia.smstiming.data.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;

import obravia.data.modelbased.AbstractDM;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.race.Driver;
import be.obravia.smstiming.data.tables.race.DriverTable;

/**
 * Maps drivers' heat results.
 */
public class DriverDM extends AbstractDM<Driver, DriverTable> {

	public DriverDM(DatabaseManager databaseManager) {
		super(databaseManager, DriverTable.class);
	}

	@Override
	public Driver getObjectFromCursor(Cursor cursor) {
		Driver object = new Driver();

		object.setId(cgString(cursor, "_id"));
		object.setHeatId(cgString(cursor, "F_HE_ID"));
		object.setUserId(cgString(cursor, "F_US_ID"));
		object.setNickName(cgString(cursor, "F_DR_NICKNAME"));
		// Position is read as an int and the two lap times as longs, matching the types the Driver
		// setters take.
		object.setPosition(cgInt(cursor, "F_DR_POSITION"));
		object.setLow(cgLong(cursor, "F_DR_LOW"));
		object.setAverage(cgLong(cursor, "F_DR_AVERAGE"));
		object.setGap(cgString(cursor, "F_DR_GAP"));

		return object;
	}

	@Override
	public ContentValues getContentValuesFromObject(Driver object) {
		ContentValues values = new ContentValues();

		values.put("_id", object.getId());
		values.put("F_HE_ID", object.getHeatId());
		values.put("F_US_ID", object.getUserId());
		values.put("F_DR_NICKNAME", object.getNickName());
		values.put("F_DR_POSITION", object.getPosition());
		values.put("F_DR_LOW", object.getLow());
		values.put("F_DR_AVERAGE", object.getAverage());
		values.put("F_DR_GAP", object.getGap());

		return values;
	}

	/**
	 * Cursor of a user's driver rows, sorted on orderBy (a column name) when it is not null.
	 */
	public Cursor cursorGetAllByUserId(String userId, String orderBy, boolean asc) {
		// userId is bound to the ? placeholder, while orderBy is joined into the SQL as it stands.
		// With orderBy F_DR_LOW and asc true, the sort clause is F_DR_LOW ASC; a null orderBy
		// passes no sort clause and leaves the order to the database.
		return mDatabaseManager.getDatabase().query(mMainTable.getTableName(), null, "F_US_ID = ?", new String[] {
			userId
		}, null, null, orderBy == null ? null : orderBy + (asc ? " ASC" : " DESC"));
	}
}
