/*
 * Names the heat table and its columns; a heat refers to its track and best-times group by the
 * text ids F_TR_ID and F_BT_ID.
 */
package be.obravia.smstiming.data.tables.race;

import obravia.data.modelbased.AbstractTable;

/**
 * Heats; the start time as text "dd.MM.yy HH:mm".
 */
public class HeatTable extends AbstractTable {

	@Override
	public String getTableName() {
		return "T_HEAT";
	}

	@Override
	protected String getColumns() {
		return "_id TEXT PRIMARY KEY, F_HE_DESC TEXT, F_HE_SORTING INTEGER, F_HE_ACTIVE INTEGER, F_TR_ID TEXT, F_BT_ID TEXT, F_HE_STARTTIME TEXT";
	}
}
