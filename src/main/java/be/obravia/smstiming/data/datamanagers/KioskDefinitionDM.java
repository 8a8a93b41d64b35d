/*
 * Converts between KioskDefinition objects and rows of the kiosk definition table, whose only
 * column is _id, so reading and writing carry nothing but the id.
 */
package be.obravia.smstiming.data.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;

import obravia.data.modelbased.AbstractDM;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.KioskDefinition;
import be.obravia.smstiming.data.tables.KioskDefinitionTable;

/**
 * Maps kiosk definitions.
 */
public class KioskDefinitionDM extends AbstractDM<KioskDefinition, KioskDefinitionTable> {

	public KioskDefinitionDM(DatabaseManager databaseManager) {
		super(databaseManager, KioskDefinitionTable.class);
	}

	@Override
	public KioskDefinition getObjectFromCursor(Cursor cursor) {
		KioskDefinition object = new KioskDefinition();

		// The id is the one column the table has, so a new field would need a column in the table
		// and in both methods here.
		object.setId(cgString(cursor, "_id"));

		return object;
	}

	@Override
	public ContentValues getContentValuesFromObject(KioskDefinition object) {
		ContentValues values = new ContentValues();

		values.put("_id", object.getId());

		return values;
	}
}
