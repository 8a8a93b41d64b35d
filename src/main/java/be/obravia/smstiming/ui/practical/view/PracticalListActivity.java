/*
 * Walks the tree of locally stored venue info items one level at a time in a single screen. Clicks
 * push the chosen item's id and title, back pops them, and showLevel redraws the header path and
 * either the content text or the child list from mParentId.
 */
package be.obravia.smstiming.ui.practical.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import be.obravia.smstiming.data.datamanagers.PracticalItemDM;
import be.obravia.smstiming.data.models.PracticalItem;
import be.obravia.smstiming.data.models.PracticalType;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.dashboard.view.DashboardActivity;
import be.obravia.smstiming.widget.PageHeader;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Venue info. Opening an item shows it in place: a category lists its children in their order, a
 * content item shows its content. The header carries the path of opened titles and back goes up a
 * level; mParentId 0 is the top level.
 */
public class PracticalListActivity extends DashboardActivity {

	private int mParentId = 0;
	/**
	 * Titles of the opened items from the top down, one per level below the top, kept in step with
	 * mParentId.
	 */
	private ArrayList<String> titles;
	private PageHeader mPageHeader;
	private ListView mListView;
	private TextView mContentText;
	private PracticalItemDM mPracticalItemDM;
	private Vector<PracticalItem> mItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActivityType(false, true);
		setContentView("practical_activity_list");

		titles = new ArrayList<String>();
		mPracticalItemDM = ApplicationController.instance().getDatabaseManager().getPracticalItemDM();
		mPageHeader = (PageHeader) findViewById("page_header");
		mContentText = (TextView) findViewById("practical_content");
		mListView = (ListView) findViewById("practical_list");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PracticalItem item = mItems.get(position);
				// The id is parsed as an int because children refer to their parent through the
				// integer column F_PI_PARENT_ID.
				mParentId = Integer.parseInt(item.getId());
				titles.add(item.getTitle());
				showLevel();
			}
		});
		showLevel();
	}

	/**
	 * Shows the item mParentId: its content for a content item, else its children.
	 */
	private void showLevel() {
		String titleString = getString("SLPRACTICAL");
		for (String title : titles) {
			// With base text "Practical" and opened titles "Food" and "Menu", the header reads
			// "Practical/Food/Menu".
			titleString = titleString + "/" + title;
		}
		mPageHeader.setText(titleString);

		PracticalItem current = mPracticalItemDM.getById(mParentId + "");
		// A missing item, or any type other than Content, lists the children of mParentId.
		boolean isContent = current != null && current.getType() == PracticalType.Content;
		mContentText.setVisibility(isContent ? View.VISIBLE : View.GONE);
		mListView.setVisibility(isContent ? View.GONE : View.VISIBLE);
		if (isContent) {
			mContentText.setText(current.getContent());
		} else {
			// Children come sorted by F_PI_ORDER, and mItems keeps that order so click positions
			// map onto it.
			mItems = mPracticalItemDM.getAll("F_PI_PARENT_ID = ?", new String[] { mParentId + "" },
					"F_PI_ORDER");
			ArrayList<String> itemTitles = new ArrayList<String>();
			for (PracticalItem item : mItems) {
				itemTitles.add(item.getTitle());
			}
			mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					itemTitles));
		}
	}

	@Override
	public void onBackPressed() {
		if (mParentId != 0) {
			// Going up reads the current item's parent id, then drops the last title so the header
			// and the level stay in step.
			mParentId = mPracticalItemDM.getById(mParentId + "").getParentId();
			titles.remove(titles.size() - 1);
			showLevel();
		} else {
			// At the top level, back leaves the screen as usual.
			super.onBackPressed();
		}
	}
}
