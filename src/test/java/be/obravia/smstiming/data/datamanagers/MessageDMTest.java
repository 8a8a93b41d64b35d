/*
 * Checks that MessageDM's unread count follows the stored messages. It starts at zero, counts the
 * two unread messages out of three added, and drops to one once message 1 is saved again as read
 * through addOrUpdate. That last step updates the existing row rather than adding a fourth
 * message.
 */
package be.obravia.smstiming.data.datamanagers;

import static org.junit.Assert.assertEquals;

import be.obravia.smstiming.data.models.Message;
import be.obravia.smstiming.system.ApplicationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDMTest {

	@Test
	public void unreadMessagesCount() {
		MessageDM messageDM = ApplicationController.instance().getDatabaseManager().getMessageDM();
		assertEquals(0, messageDM.getUnreadMessagesCount());
		for (String id : new String[] { "1", "2", "3" }) {
			Message message = new Message();
			message.setId(id);
			// Only message "3" starts read, so the unread count is 2.
			message.setRead(id.equals("3"));
			messageDM.addOrUpdate(message);
		}
		assertEquals(2, messageDM.getUnreadMessagesCount());
		Message read = messageDM.getById("1");
		read.setRead(true);
		messageDM.addOrUpdate(read);
		assertEquals(1, messageDM.getUnreadMessagesCount());
	}
}
