package obravia.data.modelbased;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one SQLite database per language ("database_<lang>.db"). The tables are created by the
 * DMs, not here.
 */
public abstract class AbstractDatabaseHelper extends SQLiteOpenHelper {

	private Context mContext;

	public AbstractDatabaseHelper(Context context, int version, String lang) {
		super(context, "database_" + lang + ".db", null, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	/**
	 * The writable database, opened (or created) on first use.
	 */
	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	/**
	 * Closes the database and deletes its file; the next getDatabase starts an empty one.
	 */
	public void deleteDatabase() {
		close();
		mContext.deleteDatabase(getDatabaseName());
	}
}
