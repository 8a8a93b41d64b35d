package be.obravia.smstiming.ui.inbox.view;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import be.obravia.smstiming.ui.dashboard.view.DashboardActivity;
import be.obravia.smstiming.widget.PageHeader;

/**
 * Shows one news item or message: the HTML of the "content" extra. Back returns to the list.
 */
public class NewsDetailActivity extends DashboardActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActivityType(true, true);
		setContentView("inbox_activity_newsdetail");
		((PageHeader) findViewById("page_header")).setText(getString("SLINBOX"));
		((TextView) findViewById("content_text")).setText(Html.fromHtml(getIntent().getStringExtra("content")));
	}
}
