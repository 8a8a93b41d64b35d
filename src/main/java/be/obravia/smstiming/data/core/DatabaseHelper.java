/*
 * Supplies the app's database helper, handing its base the context, the number 1 and the selected
 * language, with an upgrade hook that does nothing.
 */
package be.obravia.smstiming.data.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import obravia.data.modelbased.AbstractDatabaseHelper;
import obravia.helper.LanguageHelper;

public class DatabaseHelper extends AbstractDatabaseHelper {

    public DatabaseHelper(Context context) {
        super(context, 1, LanguageHelper.getSelectedLang());
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

}
