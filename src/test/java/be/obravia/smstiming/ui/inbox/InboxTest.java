/*
 * Runs the inbox screens against the stub API server, which is started and reset before each test,
 * and empties the shared news cache first. One test pages through the news list and checks that
 * refresh starts over. The other logs a user in, syncs customer data, and follows the
 * unread-message badges across screens and through a later sync. Both use SignInTest's settle
 * helper between steps.
 */
package be.obravia.smstiming.ui.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static be.obravia.smstiming.ui.registration.SignInTest.settle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.inbox.util.NewsCache;
import be.obravia.smstiming.ui.inbox.view.MessageListActivity;
import be.obravia.smstiming.ui.inbox.view.NewsDetailActivity;
import be.obravia.smstiming.ui.inbox.view.NewsListActivity;
import be.obravia.smstiming.web.api.IApiService;

import com.sms.timing.hezemans.BackgroundSynchronizerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.api.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	@Before
	public void startApi() {
		ApiStubServer.start();
		ApiStubServer.reset();
		// NewsCache.newscache is static, so entries left from an earlier test would shift the
		// counts and positions checked below.
		NewsCache.newscache.clear();
	}

	@Test
	public void newsPagesUntilAShortPageAndRefreshStartsOver() throws Exception {
		NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById("listNews");
		// A null last item is the loading row, and selecting the last row drives the next page
		// load. The loop runs at most ten rounds and ends once the last item is real news.
		for (int i = 0; i < 10 && list.getAdapter().getItem(list.getCount() - 1) == null; i++) {
			settle();
			list.setSelection(list.getCount() - 1);
		}
		// 25 news in pages of 10: the short third page ends the list, with no loading row.
		assertEquals(25, list.getCount());
		// Newest first: index 0 holds News 25 and index 24 holds News 1.
		assertEquals("News 25", NewsCache.newscache.get(0).getTitle());
		assertEquals("News 1", NewsCache.newscache.get(24).getTitle());

		activity.findViewById("btnRefresh").performClick();
		// Right after refresh the list holds one row, the null loading row.
		assertEquals(1, list.getAdapter().getCount());
		assertNull(list.getAdapter().getItem(0));
		settle();
		assertEquals("News 25", NewsCache.newscache.get(0).getTitle());
		// Only the first page of 10 is back, News 25 down to News 16.
		assertEquals("News 16", NewsCache.newscache.get(9).getTitle());
		// A full page of 10 leaves a null loading row at the end, unlike the short third page
		// before.
		assertNull(list.getAdapter().getItem(list.getCount() - 1));
	}

	@Test
	public void readingAMessageLowersTheUnreadCountOnTheBadges() throws Exception {
		IApiService api = ApplicationController.instance().getApiService();
		// basicLogin's result goes straight into saveCurrentUser, making the stub user current
		// before the sync.
		ApplicationController.instance().getDatabaseManager().getUserDM().saveCurrentUser(api.basicLogin("anna@example.com"));
		api.getAllCustomerData(false);
		// A news screen that was closed no longer follows the count.
		ActivityController<NewsListActivity> news = Robolectric.buildActivity(NewsListActivity.class).setup();
		TextView closedBadge = (TextView) news.get().findViewById("tabbar_btn_messages_badge");
		TextView closedDashboardBadge = (TextView) news.get().findViewById("badge_inbox");
		news.pause().stop().destroy();
		// Destroying the news screen must take it off the synchronizer's listeners. Its badges,
		// captured before, are used below to show they no longer change.
		assertFalse(BackgroundSynchronizerManager.getInstance().getListeners().contains(news.get()));
		MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		settle();
		TextView badge = (TextView) activity.findViewById("tabbar_btn_messages_badge");
		TextView dashboardBadge = (TextView) activity.findViewById("badge_inbox");
		// Two unread messages after the sync, shown on both the tab bar badge and the dashboard
		// badge.
		assertEquals("2", badge.getText().toString());
		assertEquals("2", dashboardBadge.getText().toString());

		// Newest first: the unread "Outdoor season".
		shadowOf((ListView) activity.findViewById("listMessages")).performItemClick(0);
		settle();
		assertEquals("1", badge.getText().toString());
		assertEquals("1", dashboardBadge.getText().toString());
		// The destroyed screen's two badges still read 2.
		assertEquals("2 2", closedBadge.getText() + " " + closedDashboardBadge.getText());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen receives the message body as HTML in the content extra.
		assertEquals("<p>The outdoor track is open.</p>", next.getStringExtra("content"));

		// The server keeps it read: a full customer-data sync brings the same count.
		activity.getSharedPreferences("CustomerMods", 0).edit().clear().commit();
		api.getAllCustomerData(false);
		settle();
		assertEquals("1", badge.getText().toString());
	}
}
