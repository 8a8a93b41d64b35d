package be.obravia.smstiming.data.tables.race;

import obravia.data.modelbased.AbstractTable;

/**
 * Drivers' results per heat, lap times in milliseconds. F_HE_ID is an integer column, so heats
 * sort by their number.
 */
public class DriverTable extends AbstractTable {

	@Override
	public String getTableName() {
		return "T_DRIVER";
	}

	@Override
	protected String getColumns() {
		return "_id TEXT PRIMARY KEY, F_HE_ID INTEGER, F_US_ID TEXT, F_DR_NICKNAME TEXT, F_DR_POSITION INTEGER, F_DR_LOW INTEGER, "
				+ "F_DR_AVERAGE INTEGER, F_DR_GAP TEXT";
	}
}
