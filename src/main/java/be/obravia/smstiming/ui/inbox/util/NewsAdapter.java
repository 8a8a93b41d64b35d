/*
 * Adapts news messages into list rows with two view types, so recycled item rows and loading rows
 * never mix. Item rows show the title and a formatted creation date; the loading row gets no data
 * bound.
 */
package be.obravia.smstiming.ui.inbox.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import obravia.util.Res;

import be.obravia.smstiming.data.models.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of the news list: the news loaded so far (at first those of NewsCache.newscache) and, while
 * the loading state is on, one loading row at the end whose item is null.
 */
public class NewsAdapter extends ArrayAdapter<Message> {

	private boolean mLoadingstateEnabled = true;
	private SimpleDateFormat mFormatter = new SimpleDateFormat("dd.MM.yy HH:mm");

	public NewsAdapter(Context context) {
		// The cache is copied into the adapter's own list, so later adds here and to the cache
		// stay separate.
		super(context, 0, new ArrayList<Message>(NewsCache.newscache));
	}

	public void setmLoadingstateEnabled(boolean enabled) {
		mLoadingstateEnabled = enabled;
	}

	@Override
	public int getCount() {
		// With three news items and loading on, the count is 4 and position 3 is the loading row.
		return super.getCount() + (mLoadingstateEnabled ? 1 : 0);
	}

	@Override
	public Message getItem(int position) {
		return position < super.getCount() ? super.getItem(position) : null;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is the loading row and type 0 a news row, within the two types declared above.
		return getItem(position) == null ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					Res.layout(message == null ? "inbox_row_loading" : "inbox_row_item"), parent, false);
		}
		if (message != null) {
			((TextView) convertView.findViewById(Res.id("row_title"))).setText(message.getTitle());
			((TextView) convertView.findViewById(Res.id("row_date"))).setText(mFormatter.format(new Date(message.getCreated())));
		}
		return convertView;
	}
}
