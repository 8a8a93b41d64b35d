/*
 * Converts between Translation objects and rows of the translation table. _id holds the text's
 * code and F_TL_TRANSLATION holds the text, and both methods use these two columns, so a stored
 * translation reads back unchanged.
 */
package be.obravia.smstiming.data.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;

import obravia.data.modelbased.AbstractDM;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.Translation;
import be.obravia.smstiming.data.tables.TranslationTable;

/**
 * Maps the synced texts, keyed by their code.
 */
public class TranslationDM extends AbstractDM<Translation, TranslationTable> {

	public TranslationDM(DatabaseManager databaseManager) {
		super(databaseManager, TranslationTable.class);
	}

	@Override
	public Translation getObjectFromCursor(Cursor cursor) {
		Translation object = new Translation();

		object.setId(cgString(cursor, "_id"));
		object.setTranslation(cgString(cursor, "F_TL_TRANSLATION"));

		return object;
	}

	@Override
	public ContentValues getContentValuesFromObject(Translation object) {
		ContentValues values = new ContentValues();

		values.put("_id", object.getId());
		values.put("F_TL_TRANSLATION", object.getTranslation());

		return values;
	}
}
