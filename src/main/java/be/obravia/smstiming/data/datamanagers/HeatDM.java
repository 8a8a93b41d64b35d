/*
 * Maps heat rows to Heat objects and back, and answers heat lookups that join the heat table with
 * the driver, friend and user tables. createTables builds those extra tables and keeps their table
 * objects, which the query methods use for table names. Lookups by customer or by a driver pair
 * return full heat rows, while the me, friends and me-and-friends lookups return only a heat id
 * column named _id, highest id first. The friend lookups fall back to the current user's heats
 * when the friend table is empty.
 */
package be.obravia.smstiming.data.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import obravia.data.modelbased.AbstractDM;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.race.Heat;
import be.obravia.smstiming.data.models.race.SortingMode;
import be.obravia.smstiming.data.tables.FacebookFriendTable;
import be.obravia.smstiming.data.tables.UserTable;
import be.obravia.smstiming.data.tables.race.DriverTable;
import be.obravia.smstiming.data.tables.race.HeatTable;

import java.text.SimpleDateFormat;

public class HeatDM extends AbstractDM<Heat, HeatTable> {

    public static final String TAG = "HeatDM";

    /**
     * Set only in createTables; the query methods dereference these, so calling one before
     * createTables has run on this instance fails with a null pointer.
     */
    private DriverTable mDriverTable;
    private FacebookFriendTable mFacebookFriendTable;
    private UserTable mUserTable;

    public HeatDM(DatabaseManager databaseManager) {
        super(databaseManager, HeatTable.class);
    }

    @Override
    public void createTables(SQLiteDatabase database) {
        // The base call handles the heat table itself; the driver, friend and user tables are
        // created here because the join queries read them.
        super.createTables(database);

        mDriverTable = new DriverTable();
        mFacebookFriendTable = new FacebookFriendTable();
        mUserTable = new UserTable();

        mDriverTable.create(database);
        mFacebookFriendTable.create(database);
        mUserTable.create(database);
    }

    @Override
    public Heat getObjectFromCursor(Cursor cursor) {
        Heat object = new Heat();

        object.setId(cgString(cursor, "_id"));
        object.setName(cgString(cursor, "F_HE_DESC"));
        // Sorting mode and active flag are stored as integers; active is true only for exactly 1.
        object.setSortingMode(SortingMode.parse(cgInt(cursor, "F_HE_SORTING")));
        object.setActive(cgInt(cursor, "F_HE_ACTIVE") == 1);
        object.setTrackId(cgString(cursor, "F_TR_ID"));
        object.setBestTimesId(cgString(cursor, "F_BT_ID"));

        // The start time is text in dd.MM.yy HH:mm form; a missing or malformed value throws, the
        // exception is swallowed, and the start time keeps whatever the new Heat holds.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
            object.setStartTime(formatter.parse(cgString(cursor, "F_HE_STARTTIME")));
        } catch (Exception ex) {
        }

        return object;
    }

    @Override
    public ContentValues getContentValuesFromObject(Heat object) {
        ContentValues values = new ContentValues();

        values.put("_id", object.getId());
        values.put("F_HE_DESC", object.getName());
        // The other SortingMode.parse overload turns the enum back into the integer that
        // getObjectFromCursor reads.
        values.put("F_HE_SORTING", SortingMode.parse(object.getSortingMode()));
        values.put("F_HE_ACTIVE", object.isActive() ? 1 : 0);
        values.put("F_TR_ID", object.getTrackId());
        values.put("F_BT_ID", object.getBestTimesId());

        // With no start time the column is left out of the values rather than set to null; the
        // two-digit year and minute precision mean seconds are lost across a save and reload.
        if (object.getStartTime() != null) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
                values.put("F_HE_STARTTIME", formatter.format(object.getStartTime()));
            } catch (Exception ex) {
            }
        }

        return values;
    }

    /**
     * Get cursor of heats by customer id
     * 
     * @param id
     *            customer id
     * @param orderBy
     *            column to sort on
     * @param asc
     *            sort ascending if true, descending otherwise
     * @return cursor of heats
     */
    public Cursor cursorGetHeatsByCustomerId(String id, String orderBy, boolean asc) {
        // Only id is bound; orderBy and the direction are pasted into the SQL text, so orderBy
        // must be valid against H and D. A heat appears once per matching driver row for that
        // user.
        String query = "SELECT H." + "*" + " FROM " + mMainTable.getTableName() + " AS H, " + mDriverTable.getTableName() + " AS D "
                + "WHERE D." + "F_HE_ID"
                + " = H." + "_id" + " " + "AND D." + "F_US_ID" + " = ? " + "ORDER BY " + orderBy + " " + (asc ? "ASC" : "DESC");

        return mDatabaseManager.getDatabase().rawQuery(query, new String[] {
            id
        });
    }

    public Cursor cursorGetHeatsWhichShareDrivers(String driver1Id, String driver2Id, String orderBy, boolean asc) {
        // A null orderBy leaves the result unordered instead of adding an ORDER BY clause.
        String orderByClause = "";
        if (orderBy != null) {
            orderByClause = "ORDER BY " + orderBy + " " + (asc ? "ASC" : "DESC");

        }
        // INTERSECT keeps heat ids found for both users: if driver1 drove heats 3, 5 and 8 and
        // driver2 drove 5, 8 and 9, the cursor holds heats 5 and 8.
        String query = "SELECT * FROM " + mMainTable.getTableName() + " " + "WHERE " + "_id" + " IN ("
                + "SELECT " + "F_HE_ID" + " " + "FROM " + mDriverTable.getTableName() + " " + "WHERE " + "F_US_ID"
                + " = ? " + "INTERSECT "
                + "SELECT " + "F_HE_ID" + " " + "FROM " + mDriverTable.getTableName() + " "
                + "WHERE " + "F_US_ID" + " = ? " + ") " + orderByClause;

        return mDatabaseManager.getDatabase().rawQuery(query, new String[] {
                driver1Id, driver2Id
        });
    }

    public Cursor cursorGetHeatsFromFriends() {
        String tDriverTable = mDriverTable.getTableName();
        String tFFFriendTable = mFacebookFriendTable.getTableName();
        String tHeatTable = mMainTable.getTableName();

        // If facebook table is empty, the friends query will never return any heats.
        Cursor c = mDatabaseManager.getDatabase().query(tFFFriendTable, null, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        // An empty friend table yields the current user's heats rather than an empty cursor.
        if (count == 0) {
            return cursorGetHeatsFromMe();
        }

        // The IS NOT NULL test on the friend id turns the LEFT JOIN into an inner join, keeping
        // only driver rows whose user is a friend; empty ids are excluded on both sides and GROUP
        // BY lists each heat once.
        String query = "SELECT F_HE_ID AS _id FROM " + tDriverTable + ", " + tHeatTable + " LEFT JOIN " + tFFFriendTable + " ON ("
                + tFFFriendTable + "." + "F_FF_USER_ID" + " = " + tDriverTable + "." + "F_US_ID" + ") "
                + "WHERE " + tFFFriendTable + "." + "F_FF_USER_ID" + " IS NOT NULL AND "
                + tFFFriendTable + "." + "F_FF_USER_ID" + " != '' AND "
                + tDriverTable + "." + "F_US_ID" + " IS NOT NULL AND "
                + tDriverTable + "." + "F_US_ID" + " != '' AND "
                + tDriverTable + "." + "F_HE_ID" + " = " + tHeatTable + "." + "_id"
                + " GROUP BY F_HE_ID ORDER BY F_HE_ID DESC";

        return mDatabaseManager.getDatabase().rawQuery(query, null);

    }

    public Cursor cursorGetHeatsFromMeAndFriends() {

        String tDriverTable = mDriverTable.getTableName();
        String tFFFriendTable = mFacebookFriendTable.getTableName();
        String tHeatTable = mMainTable.getTableName();
        String tUserTable = mUserTable.getTableName();

        // If facebook table is empty, the friends query will never return any heats.
        Cursor c = mDatabaseManager.getDatabase().query(tFFFriendTable, null, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        if (count == 0) {
            return cursorGetHeatsFromMe();
        }

        // The first part matches cursorGetHeatsFromFriends and the second matches
        // cursorGetHeatsFromMe; UNION drops a heat found by both, and the final ORDER BY sorts the
        // combined rows.
        String query = "SELECT F_HE_ID AS _id FROM " + tDriverTable + ", " + tHeatTable + " LEFT JOIN " + tFFFriendTable + " ON ("
                + tFFFriendTable + "." + "F_FF_USER_ID" + " = " + tDriverTable + "." + "F_US_ID" + ") "
                + "WHERE " + tFFFriendTable + "." + "F_FF_USER_ID" + " IS NOT NULL AND "
                + tFFFriendTable + "." + "F_FF_USER_ID" + " != '' AND "
                + tDriverTable + "." + "F_US_ID" + " IS NOT NULL AND "
                + tDriverTable + "." + "F_US_ID" + " != '' AND "
                + tDriverTable + "." + "F_HE_ID" + " = " + tHeatTable + "." + "_id"
                + " GROUP BY F_HE_ID "
                + " UNION "
                + "SELECT F_HE_ID AS _id FROM " + tDriverTable + ", " + tHeatTable + " LEFT JOIN " + tUserTable + " ON ("
                + tUserTable + "." + "_id" + " = " + tDriverTable + "." + "F_US_ID" + ") "
                + "WHERE " + tUserTable + "." + "F_US_CURRENT_USER" + " = ? AND "
                + tDriverTable + "." + "F_HE_ID" + " = " + tHeatTable + "." + "_id"
                + " GROUP BY F_HE_ID "
                + " ORDER BY F_HE_ID DESC";

        return mDatabaseManager.getDatabase().rawQuery(query, new String[] {
            "1"
        });
    }

    public Cursor cursorGetHeatsFromMe() {
        String tDriverTable = mDriverTable.getTableName();
        String tUserTable = mUserTable.getTableName();
        String tHeatTable = mMainTable.getTableName();

        // Keeps heats where the user whose current flag equals the bound 1 has a driver row; with
        // no current user the cursor is empty.
        String query = "SELECT F_HE_ID AS _id FROM " + tDriverTable + ", " + tHeatTable + " LEFT JOIN " + tUserTable + " ON ("
                + tUserTable + "." + "_id" + " = " + tDriverTable + "." + "F_US_ID" + ") "
                + "WHERE " + tUserTable + "." + "F_US_CURRENT_USER" + " = ? AND "
                + tDriverTable + "." + "F_HE_ID" + " = " + tHeatTable + "." + "_id"
                + " GROUP BY F_HE_ID ORDER BY F_HE_ID DESC";

        return mDatabaseManager.getDatabase().rawQuery(query, new String[] {
            "1"
        });
    }

}
