/*
 * Checks that MessageSender passes each share request to the IWXAPI it was given, picking the
 * scene by method, and that both methods return false when it has none. The first test stores a
 * translation under the share-message id so the sent description can be compared, and collects the
 * requests in send order through an anonymous IWXAPI.
 */
package com.sms.timing.wcplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.obravia.smstiming.data.models.Translation;
import be.obravia.smstiming.system.ApplicationController;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageSenderTest {

	@Test
	public void sharesTheDownloadPageToTheWallOrToFriends() {
		Translation share = new Translation();
		share.setId("SLRACESHAREMESSAGE");
		share.setTranslation("Race with me");
		// Saved before the sender is used; the assertion on the friends request expects this exact
		// text as its description.
		ApplicationController.instance().getDatabaseManager().getTranslationDM().addOrUpdate(share);
		final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();
		// Keeps each request instead of sending it and accepts every one, so a false result could
		// only come from MessageSender itself.
		IWXAPI api = new IWXAPI() {
			public boolean sendReq(SendMessageToWX.Req req) {
				sent.add(req);
				return true;
			}
		};
		MessageSender sender = new MessageSender(api);

		assertTrue(sender.shareToWall());
		assertTrue(sender.tellToFriends());

		// The wall share, sent first, carries scene 1; the friends message, sent second, carries
		// scene 0.
		assertEquals(1, sent.get(0).scene);
		assertEquals(0, sent.get(1).scene);
		assertEquals("http://localhost:18080/download", ((com.tencent.mm.sdk.openapi.WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl);
		assertEquals("Race with me", sent.get(1).message.description);
		assertTrue(sent.get(0).transaction.startsWith("webpage"));
	}

	@Test
	public void withoutAnApiNothingIsSent() {
		// With a null API neither method throws; each simply reports that nothing was sent.
		assertFalse(new MessageSender(null).shareToWall());
		assertFalse(new MessageSender(null).tellToFriends());
	}
}
