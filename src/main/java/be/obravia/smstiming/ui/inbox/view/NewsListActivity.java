package be.obravia.smstiming.ui.inbox.view;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import obravia.data.listeners.SimpleListener;
import obravia.helper.analytics.TrackerHelper;
import obravia.util.NetworkManager2;

import be.obravia.smstiming.data.datamanagers.MessageDM;
import be.obravia.smstiming.data.models.Message;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.dashboard.view.DashboardActivity;
import be.obravia.smstiming.ui.inbox.util.EndlessScrollListener;
import be.obravia.smstiming.ui.inbox.util.NewsAdapter;
import be.obravia.smstiming.ui.inbox.util.NewsCache;
import be.obravia.smstiming.widget.PageHeader;

/**
 * News tab of the inbox. Rows come from NewsAdapter, and EndlessScrollListener fetches more as the
 * list scrolls.
 */
public class NewsListActivity extends DashboardActivity {

	private ListView mListview;
	private NewsAdapter mAdapter;
	private EndlessScrollListener mScrollListener;
	private View mEmptyview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActivityType(false, true);
		setContentView("inbox_activity_newslist");
		TrackerHelper.onCreate(self);
		((PageHeader) findViewById("page_header"))
				.setText(getString("SLINBOX"));
		initTabbar();
		initContent();

		// refresh button pressed
		ImageButton btnRefresh = (ImageButton) findViewById("btnRefresh");
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkManager2.hasDataConnection()) {
					// A refresh resets the shared news cache, the scroll listener and the adapter.
					// notifyDataSetChanged then fires the observer from initContent, so
					// checkEmptyView runs.
					NewsCache.newscache.clear();
					mScrollListener.clear();
					// The loading state is enabled only when rows were showing before the clear.
					// An already empty list leaves it unchanged.
					if (mAdapter.getCount() > 0)
						mAdapter.setmLoadingstateEnabled(true);
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
				} else {
					showNoInternetDialog();
				}
			}
		});

	}
	@Override
	protected void onStart() {
		super.onStart();
		TrackerHelper.onStart("/inbox/news");
	}

	@Override
	protected void onStop() {
		super.onStop();
		TrackerHelper.onStop();
	}

	private void initTabbar() {
		Button newsBtn = (Button) findViewById("tabbar_btn_news");
		newsBtn.setText(newsBtn.getText().toString().toUpperCase());

		View btnMessages = findViewById("tabbar_btn_messages");
		btnMessages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, MessageListActivity.class);
				// CLEAR_TOP, no transition and finish() make the tab switch look like an in-place
				// swap, and Back does not return to this tab.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		TextView msgBtnTitle = (TextView) findViewById("tabbar_btn_messages_textbox");
		msgBtnTitle
				.setText(msgBtnTitle.getText().toString().toUpperCase());

		final TextView badgeInbox = (TextView) findViewById("tabbar_btn_messages_badge");
		final MessageDM messageDM = ApplicationController.instance()
				.getDatabaseManager().getMessageDM();
		int inboxCount = messageDM.getUnreadMessagesCount();
		// A zero count hides the badge with GONE, so it takes no space.
		if (inboxCount != 0) {
			badgeInbox.setText("" + inboxCount);
			badgeInbox.setVisibility(View.VISIBLE);
		} else {
			badgeInbox.setVisibility(View.GONE);
		}

		// Removed again when the page unloads.
		SimpleListener messagesListener = new SimpleListener() {
			@Override
			public void onNotify() {
				int inboxCount = messageDM.getUnreadMessagesCount();
				if (inboxCount != 0) {
					badgeInbox.setText("" + inboxCount);
					badgeInbox.setVisibility(View.VISIBLE);
				} else {
					badgeInbox.setVisibility(View.GONE);
				}
			}
		};
		// The badge is re-evaluated whenever "unreadmessagecount" is notified. Calling onNotify
		// once now repeats the same check at registration time.
		registerListener("unreadmessagecount", messagesListener);
		messagesListener.onNotify();
	}

	private void initContent() {
		mEmptyview = findViewById("emptyview");

		mListview = (ListView) findViewById("listNews");
		mAdapter = new NewsAdapter(this);

		mListview.setAdapter(mAdapter);
		mScrollListener = new EndlessScrollListener(mAdapter);
		mListview.setOnScrollListener(mScrollListener);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				Message msg = (Message) mAdapter.getItem(position);
				// Positions whose item is null open nothing.
				if (msg != null) {
					Intent intent = new Intent(self, NewsDetailActivity.class);
					intent.putExtra("content", msg.getContent());
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			}
		});

		// Every data change on the adapter re-runs checkEmptyView, so the list and the empty view
		// stay in sync.
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				checkEmptyView();
			}
		});

	}

	/**
	 * Exactly one of the list and the empty view is visible. A count of 0 shows the empty view.
	 */
	private void checkEmptyView() {
		if (mAdapter.getCount() == 0) {
			mListview.setVisibility(View.GONE);
			mEmptyview.setVisibility(View.VISIBLE);
		} else {
			mEmptyview.setVisibility(View.GONE);
			mListview.setVisibility(View.VISIBLE);
		}
	}

}
