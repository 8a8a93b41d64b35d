/*
 * Names the best-times group table; each group has a name and refers to its track through the text
 * column F_TR_ID.
 */
package be.obravia.smstiming.data.tables.track;

import obravia.data.modelbased.AbstractTable;

/**
 * Best-times groups of the tracks.
 */
public class BestTimesTable extends AbstractTable {

	@Override
	public String getTableName() {
		return "T_BESTTIMES";
	}

	@Override
	protected String getColumns() {
		return "_id TEXT PRIMARY KEY, F_BT_NAME TEXT, F_TR_ID TEXT";
	}
}
