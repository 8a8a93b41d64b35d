package be.obravia.smstiming.ui.inbox.util;

import android.os.AsyncTask;
import android.widget.AbsListView;

import obravia.util.App;

import be.obravia.smstiming.data.models.Message;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.web.api.ApiException;

import java.util.Vector;

/**
 * Loads the next page of news when the list nears its end, one page at a time, into the adapter
 * and NewsCache.newscache. A page that comes back short, or a failed one, ends the loading until
 * clear().
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

	private static final int PAGE_SIZE = 10;
	/** The next page is asked for once no more than this many rows are left below the visible ones. */
	private static final int THRESHOLD = 3;

	private NewsAdapter mAdapter;
	private AsyncTask<Void, Void, Vector<Message>> mTask;
	private boolean mEnded;

	public EndlessScrollListener(NewsAdapter adapter) {
		mAdapter = adapter;
		// A cache ending in a short page already holds the last page.
		if (NewsCache.newscache.size() % PAGE_SIZE != 0) {
			end();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!mEnded && mTask == null && firstVisibleItem + visibleItemCount + THRESHOLD >= totalItemCount) {
			loadNextPage();
		}
	}

	/**
	 * Starts over from the first page, as the refresh button does after clearing the cache. A page
	 * still on its way is dropped when it arrives.
	 */
	public void clear() {
		mEnded = false;
		mTask = null;
	}

	private void loadNextPage() {
		final int page = NewsCache.newscache.size() / PAGE_SIZE + 1;
		mTask = new AsyncTask<Void, Void, Vector<Message>>() {
			@Override
			protected Vector<Message> doInBackground(Void... params) {
				try {
					return ApplicationController.instance().getApiService().getNews(page + "", PAGE_SIZE);
				} catch (ApiException e) {
					if (App.DEBUGGABLE) e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Vector<Message> news) {
				if (mTask != this) return;
				mTask = null;
				if (news != null) {
					NewsCache.newscache.addAll(news);
					mAdapter.addAll(news);
				}
				if (news == null || news.size() < PAGE_SIZE) {
					end();
				}
			}
		}.execute();
	}

	private void end() {
		mEnded = true;
		mAdapter.setmLoadingstateEnabled(false);
		mAdapter.notifyDataSetChanged();
	}
}
