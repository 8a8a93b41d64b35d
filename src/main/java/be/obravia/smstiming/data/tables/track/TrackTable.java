/*
 * Names the track table: a text id, the track's name and its drawing, the drawing stored as text.
 */
package be.obravia.smstiming.data.tables.track;

import obravia.data.modelbased.AbstractTable;

/**
 * Tracks; F_TR_IMAGE holds the drawing.
 */
public class TrackTable extends AbstractTable {

	@Override
	public String getTableName() {
		return "T_TRACK";
	}

	@Override
	protected String getColumns() {
		return "_id TEXT PRIMARY KEY, F_TR_NAME TEXT, F_TR_IMAGE TEXT";
	}
}
