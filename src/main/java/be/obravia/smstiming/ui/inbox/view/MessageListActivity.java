/*
 * Lists the inbox messages from local storage and keeps the list and the tab badge current.
 * loadMessages rebuilds both whenever "unreadmessagecount" is notified, and openMessage sends that
 * notification itself after flagging a message read, so the list refreshes through the same path.
 * The server is told in the background; a failed call leaves the local read flag set.
 */
package be.obravia.smstiming.ui.inbox.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import obravia.data.listeners.SimpleListener;
import obravia.util.App;
import obravia.util.Res;

import be.obravia.smstiming.data.core.ListenerManager;
import be.obravia.smstiming.data.datamanagers.MessageDM;
import be.obravia.smstiming.data.models.Message;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.dashboard.view.DashboardActivity;
import be.obravia.smstiming.web.api.ApiException;
import be.obravia.smstiming.widget.PageHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Messages tab of the inbox: the stored messages, newest first, unread ones marked. Opening one
 * shows it and marks it read, here and on the server.
 */
public class MessageListActivity extends DashboardActivity {

	private MessageDM mMessageDM;
	private ListView mListView;
	private TextView mBadge;
	private Vector<Message> mMessages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActivityType(false, true);
		setContentView("inbox_activity_messagelist");
		((PageHeader) findViewById("page_header")).setText(getString("SLINBOX"));
		mMessageDM = ApplicationController.instance().getDatabaseManager().getMessageDM();

		// Tab labels upper-cased as on the news tab.
		Button newsBtn = (Button) findViewById("tabbar_btn_news");
		newsBtn.setText(newsBtn.getText().toString().toUpperCase());
		TextView msgBtnTitle = (TextView) findViewById("tabbar_btn_messages_textbox");
		msgBtnTitle.setText(msgBtnTitle.getText().toString().toUpperCase());

		newsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same in-place tab swap as NewsListActivity's.
				Intent intent = new Intent(self, NewsListActivity.class);
				// CLEAR_TOP reuses a news tab already in the stack instead of stacking a new one;
				// the zero transition and finish make the swap look in place and drop this tab
				// from the back history.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		mBadge = (TextView) findViewById("tabbar_btn_messages_badge");

		mListView = (ListView) findViewById("listMessages");
		mListView.setEmptyView(findViewById("emptyview"));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
				// Positions match mMessages because loadMessages builds one row per message in the
				// same order.
				openMessage(mMessages.get(position));
			}
		});

		// A sync that brings messages and a message read here both notify this key.
		SimpleListener messagesListener = new SimpleListener() {
			@Override
			public void onNotify() {
				loadMessages();
			}
		};
		registerListener("unreadmessagecount", messagesListener);
		// Called once directly, so the list is filled at creation and not only after the next
		// notify.
		messagesListener.onNotify();
	}

	/**
	 * Fills the list and the badge from the stored messages.
	 */
	private void loadMessages() {
		// Sorting by F_ME_CREATED DESC puts the newest first; the null selection and arguments
		// take every stored message.
		mMessages = mMessageDM.getAll(null, null, "F_ME_CREATED DESC");
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (Message message : mMessages) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("title", message.getTitle());
			row.put("date", formatter.format(new Date(message.getCreated())));
			// A read message gets an empty string, so its row_unread view shows nothing.
			row.put("unread", message.isRead() ? "" : getString("SLUNREAD"));
			rows.add(row);
		}
		// A new adapter on each load replaces the old rows outright; the key array and the id
		// array pair up by index.
		mListView.setAdapter(new SimpleAdapter(this, rows, Res.layout("inbox_row_item"),
				new String[] { "title", "date", "unread" },
				new int[] { Res.id("row_title"), Res.id("row_date"), Res.id("row_unread") }));

		int unreadCount = mMessageDM.getUnreadMessagesCount();
		mBadge.setText("" + unreadCount);
		// Zero hides the badge; two unread messages show "2".
		mBadge.setVisibility(unreadCount != 0 ? View.VISIBLE : View.GONE);
	}

	private void openMessage(Message message) {
		// Messages already read skip the update, the notify and the server call and open directly.
		if (!message.isRead()) {
			message.setRead(true);
			mMessageDM.update(message);
			// Reaches the listener registered in onCreate, which reloads the list and badge with
			// the new flag.
			ListenerManager.notifyListeners("unreadmessagecount");

			final Vector<String> ids = new Vector<String>();
			ids.add(message.getId());
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// Runs off the UI thread as a network call; a failure is only printed in
						// debuggable builds and the message stays read locally.
						ApplicationController.instance().getApiService().markMessagesRead(ids);
					} catch (ApiException e) {
						if (App.DEBUGGABLE) e.printStackTrace();
					}
					return null;
				}
			}.execute();
		}

		Intent intent = new Intent(self, NewsDetailActivity.class);
		// Only the content travels to the detail screen, which renders it as HTML.
		intent.putExtra("content", message.getContent());
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
}
