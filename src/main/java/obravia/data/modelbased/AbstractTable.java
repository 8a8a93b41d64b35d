package obravia.data.modelbased;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of a table: its name and column definitions, from which the table is created.
 */
public abstract class AbstractTable {

	public abstract String getTableName();

	/**
	 * Column definitions as they go between the parentheses of CREATE TABLE, e.g.
	 * "_id TEXT PRIMARY KEY, F_US_FIRSTNAME TEXT".
	 */
	protected abstract String getColumns();

	/**
	 * Creates the table unless it exists already.
	 */
	public void create(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() + " (" + getColumns() + ")");
	}
}
