package be.obravia.smstiming.data.tables;

import obravia.data.modelbased.AbstractTable;

/**
 * Inbox messages; created in epoch milliseconds, read as 0/1.
 */
public class MessageTable extends AbstractTable {

	@Override
	public String getTableName() {
		return "T_MESSAGE";
	}

	@Override
	protected String getColumns() {
		return "_id TEXT PRIMARY KEY, F_ME_TITLE TEXT, F_ME_CONTENT TEXT, F_ME_CREATED INTEGER, F_ME_READ INTEGER";
	}
}
