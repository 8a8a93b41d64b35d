/*
 * Names the venue info item table and its column definitions; parent id and order are integers, so
 * items form an ordered tree under their parents.
 */
package be.obravia.smstiming.data.tables;

import obravia.data.modelbased.AbstractTable;

/**
 * Venue info items; the type as PracticalType's int.
 */
public class PracticalItemTable extends AbstractTable {

	@Override
	public String getTableName() {
		return "T_PRACTICALITEM";
	}

	@Override
	protected String getColumns() {
		return "_id TEXT PRIMARY KEY, F_PI_TYPE INTEGER, F_PI_PARENT_ID INTEGER, F_PI_ORDER INTEGER, F_PI_TITLE TEXT, F_PI_CONTENT TEXT";
	}
}
