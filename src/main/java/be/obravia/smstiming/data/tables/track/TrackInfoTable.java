/*
 * Names the track info table: each point refers to its track by F_TR_ID and has integer x and y
 * coordinates, a title and content.
 */
package be.obravia.smstiming.data.tables.track;

import obravia.data.modelbased.AbstractTable;

/**
 * Info points of a track drawing.
 */
public class TrackInfoTable extends AbstractTable {

	@Override
	public String getTableName() {
		return "T_TRACKINFO";
	}

	@Override
	protected String getColumns() {
		return "_id TEXT PRIMARY KEY, F_TR_ID TEXT, F_TI_X INTEGER, F_TI_Y INTEGER, F_TI_TITLE TEXT, F_TI_CONTENT TEXT";
	}
}
