package be.obravia.smstiming.data.tables;

import obravia.data.modelbased.AbstractTable;

/**
 * Facebook friends, keyed by Facebook id; F_FF_USER_ID is the friend's customer id.
 */
public class FacebookFriendTable extends AbstractTable {

	@Override
	public String getTableName() {
		return "T_FACEBOOKFRIEND";
	}

	@Override
	protected String getColumns() {
		return "_id TEXT PRIMARY KEY, F_FF_USER_ID TEXT, F_FF_FIRSTNAME TEXT, F_FF_LASTNAME TEXT, F_FF_INVITED INTEGER, "
				+ "F_FF_PREV_RACE_TOGETHER TEXT";
	}
}
