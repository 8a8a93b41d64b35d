package obravia.data.modelbased;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

/**
 * Maps objects of type T to the rows of their main table, keyed on the column "_id". The tables
 * are created when the DM is built.
 */
public abstract class AbstractDM<T, TABLE extends AbstractTable> {

	protected AbstractDatabaseManager mDatabaseManager;
	protected TABLE mMainTable;

	public AbstractDM(AbstractDatabaseManager databaseManager, Class<TABLE> tableClass) {
		mDatabaseManager = databaseManager;
		try {
			mMainTable = tableClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Cannot create table " + tableClass.getName(), e);
		}
		createTables(databaseManager.getDatabase());
	}

	/**
	 * Creates the main table; subclasses that use more tables create them here too.
	 */
	public void createTables(SQLiteDatabase database) {
		mMainTable.create(database);
	}

	public abstract T getObjectFromCursor(Cursor cursor);

	public abstract ContentValues getContentValuesFromObject(T object);

	public void add(T object) {
		mDatabaseManager.getDatabase().insert(mMainTable.getTableName(), null, getContentValuesFromObject(object));
	}

	public void update(T object) {
		ContentValues values = getContentValuesFromObject(object);
		String id = values.getAsString("_id");
		mDatabaseManager.getDatabase().update(mMainTable.getTableName(), values, whereId(id), whereArgs(id));
	}

	/**
	 * Updates the row with the object's id, or adds one when there is none.
	 */
	public void addOrUpdate(T object) {
		ContentValues values = getContentValuesFromObject(object);
		String id = values.getAsString("_id");
		if (mDatabaseManager.getDatabase().update(mMainTable.getTableName(), values, whereId(id), whereArgs(id)) == 0) {
			mDatabaseManager.getDatabase().insert(mMainTable.getTableName(), null, values);
		}
	}

	/**
	 * The object with this id, or null.
	 */
	public T getById(String id) {
		Cursor c = mDatabaseManager.getDatabase().query(mMainTable.getTableName(), null, whereId(id), whereArgs(id), null, null, null);
		T object = c.moveToFirst() ? getObjectFromCursor(c) : null;
		c.close();
		return object;
	}

	/**
	 * Objects of the main table that match the selection (all when it is null), in the given order.
	 */
	public Vector<T> getAll(String selection, String[] selectionArgs, String orderBy) {
		Cursor c = mDatabaseManager.getDatabase().query(mMainTable.getTableName(), null, selection, selectionArgs, null, null, orderBy);
		Vector<T> result = new Vector<T>(c.getCount());
		while (c.moveToNext()) {
			result.add(getObjectFromCursor(c));
		}
		c.close();
		return result;
	}

	public void deleteById(String id) {
		mDatabaseManager.getDatabase().delete(mMainTable.getTableName(), whereId(id), whereArgs(id));
	}

	public void deleteById(int id) {
		deleteById(String.valueOf(id));
	}

	protected String cgString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	protected int cgInt(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	protected long cgLong(Cursor cursor, String column) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(column));
	}

	/** A null id (a row stored without one) is matched with IS NULL, as null cannot be bound. */
	private static String whereId(String id) {
		return id == null ? "_id IS NULL" : "_id = ?";
	}

	private static String[] whereArgs(String id) {
		return id == null ? null : new String[] { id };
	}
}
