/*
 * Converts between Track objects and rows of the track table, reading and writing the same three
 * columns so a stored track reads back unchanged.
 */
package be.obravia.smstiming.data.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;

import obravia.data.modelbased.AbstractDM;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.track.Track;
import be.obravia.smstiming.data.tables.track.TrackTable;

/**
 * Maps tracks and their drawings.
 */
public class TrackDM extends AbstractDM<Track, TrackTable> {

	public TrackDM(DatabaseManager databaseManager) {
		super(databaseManager, TrackTable.class);
	}

	@Override
	public Track getObjectFromCursor(Cursor cursor) {
		Track object = new Track();

		object.setId(cgString(cursor, "_id"));
		object.setName(cgString(cursor, "F_TR_NAME"));
		// The drawing text goes into and comes out of the single F_TR_IMAGE column.
		object.setImage(cgString(cursor, "F_TR_IMAGE"));

		return object;
	}

	@Override
	public ContentValues getContentValuesFromObject(Track object) {
		ContentValues values = new ContentValues();

		values.put("_id", object.getId());
		values.put("F_TR_NAME", object.getName());
		values.put("F_TR_IMAGE", object.getImage());

		return values;
	}
}
