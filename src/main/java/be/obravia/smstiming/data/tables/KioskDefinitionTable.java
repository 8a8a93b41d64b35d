/*
 * Names the kiosk definition table and gives its one column, _id, as the text primary key.
 */
package be.obravia.smstiming.data.tables;

import obravia.data.modelbased.AbstractTable;

/**
 * Kiosk definitions.
 */
public class KioskDefinitionTable extends AbstractTable {

	@Override
	public String getTableName() {
		return "T_KIOSKDEFINITION";
	}

	@Override
	protected String getColumns() {
		return "_id TEXT PRIMARY KEY";
	}
}
