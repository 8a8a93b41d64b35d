/*
 * Names the user table and its column definitions. Each row is keyed by a text id. Current-user
 * and logged-in are integer flags, and country id and simple race results are kept as text.
 */
package be.obravia.smstiming.data.tables;

import obravia.data.modelbased.AbstractTable;

/**
 * Users; dates in epoch milliseconds, flags as 0/1.
 */
public class UserTable extends AbstractTable {

	@Override
	public String getTableName() {
		return "T_USER";
	}

	@Override
	protected String getColumns() {
		return "_id TEXT PRIMARY KEY, F_US_CURRENT_USER INTEGER, F_US_LOGGED_IN INTEGER, F_US_EXPIRE_DATE INTEGER, F_US_BIRTHDAY INTEGER, "
				+ "F_US_FIRSTNAME TEXT, F_US_LASTNAME TEXT, F_US_LASTNAME2 TEXT, F_US_NICKNAME TEXT, F_US_EMAIL TEXT, F_US_MOBILE_NUMBER TEXT, "
				+ "F_US_PHONENUMBER TEXT, F_US_GENDER INTEGER, F_US_STREET TEXT, F_US_HOUSE_NUMBER TEXT, F_US_BOX TEXT, F_US_POSTAL_CODE TEXT, "
				+ "F_US_CITY TEXT, F_US_COUNTRY_ID TEXT, F_US_ALLOW_MAIL INTEGER, F_US_ACCEPT_SOCIAL_MESSAGES INTEGER, "
				+ "F_US_SIMPLE_RACE_RESULTS TEXT, F_US_VISIBILITY INTEGER, F_US_CONFIRMATIONCODE TEXT";
	}
}
