/*
 * Converts between TrackInfo objects and rows of the track info table, with the same six columns
 * on both sides. F_TR_ID links each point to its track, the same column name the best-times
 * mapping uses for that link.
 */
package be.obravia.smstiming.data.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;

import obravia.data.modelbased.AbstractDM;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.track.TrackInfo;
import be.obravia.smstiming.data.tables.track.TrackInfoTable;

/**
 * Maps the info points of the track drawings.
 */
public class TrackInfoDM extends AbstractDM<TrackInfo, TrackInfoTable> {

	public TrackInfoDM(DatabaseManager databaseManager) {
		super(databaseManager, TrackInfoTable.class);
	}

	@Override
	public TrackInfo getObjectFromCursor(Cursor cursor) {
		TrackInfo object = new TrackInfo();

		object.setId(cgString(cursor, "_id"));
		object.setTrackId(cgString(cursor, "F_TR_ID"));
		// The x and y positions are stored as ints in F_TI_X and F_TI_Y and pass through the
		// model's setxCoordinate and setyCoordinate.
		object.setxCoordinate(cgInt(cursor, "F_TI_X"));
		object.setyCoordinate(cgInt(cursor, "F_TI_Y"));
		object.setTitle(cgString(cursor, "F_TI_TITLE"));
		object.setContent(cgString(cursor, "F_TI_CONTENT"));

		return object;
	}

	@Override
	public ContentValues getContentValuesFromObject(TrackInfo object) {
		ContentValues values = new ContentValues();

		values.put("_id", object.getId());
		values.put("F_TR_ID", object.getTrackId());
		values.put("F_TI_X", object.getxCoordinate());
		values.put("F_TI_Y", object.getyCoordinate());
		values.put("F_TI_TITLE", object.getTitle());
		values.put("F_TI_CONTENT", object.getContent());

		return values;
	}
}
