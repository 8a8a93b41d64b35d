/*
 * Converts between Message objects and rows of the message table, and counts the messages not yet
 * read. The read flag is written as 1 or 0, and the count relies on that by matching the rows that
 * hold 0.
 */
package be.obravia.smstiming.data.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import obravia.data.modelbased.AbstractDM;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.Message;
import be.obravia.smstiming.data.tables.MessageTable;

/**
 * Maps inbox messages and counts the unread ones.
 */
public class MessageDM extends AbstractDM<Message, MessageTable> {

	public MessageDM(DatabaseManager databaseManager) {
		super(databaseManager, MessageTable.class);
	}

	@Override
	public Message getObjectFromCursor(Cursor cursor) {
		Message object = new Message();

		object.setId(cgString(cursor, "_id"));
		object.setTitle(cgString(cursor, "F_ME_TITLE"));
		object.setContent(cgString(cursor, "F_ME_CONTENT"));
		object.setCreated(cgLong(cursor, "F_ME_CREATED"));
		// Only a stored 1 reads as read; any other value leaves the message unread in the object.
		object.setRead(cgInt(cursor, "F_ME_READ") == 1);

		return object;
	}

	@Override
	public ContentValues getContentValuesFromObject(Message object) {
		ContentValues values = new ContentValues();

		values.put("_id", object.getId());
		values.put("F_ME_TITLE", object.getTitle());
		values.put("F_ME_CONTENT", object.getContent());
		values.put("F_ME_CREATED", object.getCreated());
		values.put("F_ME_READ", object.isRead() ? 1 : 0);

		return values;
	}

	public int getUnreadMessagesCount() {
		// DatabaseUtils.queryNumEntries counts the rows matching F_ME_READ = ? with 0 bound as the
		// argument, and its long result is cast to int.
		return (int) DatabaseUtils.queryNumEntries(mDatabaseManager.getDatabase(), mMainTable.getTableName(), "F_ME_READ = ?",
				new String[] {
					"0"
				});
	}
}
