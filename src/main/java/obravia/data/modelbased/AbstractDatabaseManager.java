package obravia.data.modelbased;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Owns the open database that the DMs work on.
 */
public abstract class AbstractDatabaseManager {

	/**
	 * Opens the database again for the given context.
	 */
	public abstract void reload(Context context);

	public abstract SQLiteDatabase getDatabase();

	/**
	 * Deletes the database and opens a new, empty one.
	 */
	public abstract void restoreDatabase();
}
