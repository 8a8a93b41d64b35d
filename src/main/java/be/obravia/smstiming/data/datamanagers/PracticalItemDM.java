/*
 * Converts between PracticalItem objects and rows of the practical item table. The item type
 * crosses between enum and int through the two PracticalType.parse overloads, so the read and
 * write sides must keep using both of them.
 */
package be.obravia.smstiming.data.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;

import obravia.data.modelbased.AbstractDM;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.PracticalItem;
import be.obravia.smstiming.data.models.PracticalType;
import be.obravia.smstiming.data.tables.PracticalItemTable;

/**
 * Maps venue info items.
 */
public class PracticalItemDM extends AbstractDM<PracticalItem, PracticalItemTable> {

	public PracticalItemDM(DatabaseManager databaseManager) {
		super(databaseManager, PracticalItemTable.class);
	}

	@Override
	public PracticalItem getObjectFromCursor(Cursor cursor) {
		PracticalItem object = new PracticalItem();

		object.setId(cgString(cursor, "_id"));
		object.setType(PracticalType.parse(cgInt(cursor, "F_PI_TYPE")));
		// Parent id is an int here, while the item's own id is a string.
		object.setParentId(cgInt(cursor, "F_PI_PARENT_ID"));
		object.setOrder(cgInt(cursor, "F_PI_ORDER"));
		object.setTitle(cgString(cursor, "F_PI_TITLE"));
		object.setContent(cgString(cursor, "F_PI_CONTENT"));

		return object;
	}

	@Override
	public ContentValues getContentValuesFromObject(PracticalItem object) {
		ContentValues values = new ContentValues();

		values.put("_id", object.getId());
		// Category is written as 0 and every other value, null included, as 1, so a null type
		// reads back as Content.
		values.put("F_PI_TYPE", PracticalType.parse(object.getType()));
		values.put("F_PI_PARENT_ID", object.getParentId());
		values.put("F_PI_ORDER", object.getOrder());
		values.put("F_PI_TITLE", object.getTitle());
		values.put("F_PI_CONTENT", object.getContent());

		return values;
	}
}
