/*
 * Converts between BestTimes objects and rows of the best-times table. getObjectFromCursor reads
 * the row the cursor stands on, and getContentValuesFromObject builds the values to store. Both
 * use the same three column names, so a stored group reads back unchanged.
 */
package be.obravia.smstiming.data.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;

import obravia.data.modelbased.AbstractDM;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.track.BestTimes;
import be.obravia.smstiming.data.tables.track.BestTimesTable;

/**
 * Maps best-times groups.
 */
public class BestTimesDM extends AbstractDM<BestTimes, BestTimesTable> {

	public BestTimesDM(DatabaseManager databaseManager) {
		super(databaseManager, BestTimesTable.class);
	}

	@Override
	public BestTimes getObjectFromCursor(Cursor cursor) {
		BestTimes object = new BestTimes();

		// F_TR_ID holds the id of the track the group belongs to.
		object.setId(cgString(cursor, "_id"));
		object.setName(cgString(cursor, "F_BT_NAME"));
		object.setTrackId(cgString(cursor, "F_TR_ID"));

		return object;
	}

	@Override
	public ContentValues getContentValuesFromObject(BestTimes object) {
		ContentValues values = new ContentValues();

		values.put("_id", object.getId());
		values.put("F_BT_NAME", object.getName());
		values.put("F_TR_ID", object.getTrackId());

		return values;
	}
}
