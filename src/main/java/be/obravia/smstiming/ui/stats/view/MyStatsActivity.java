package be.obravia.smstiming.ui.stats.view;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import obravia.data.listeners.SimpleListener;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.data.models.race.Driver;
import be.obravia.smstiming.data.models.race.Heat;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.dashboard.view.DashboardActivity;
import be.obravia.smstiming.widget.PageHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the current user's heats, newest first, each with the user's own result. The list is
 * reloaded whenever "customerdata" is notified after a customer-data sync.
 */
public class MyStatsActivity extends DashboardActivity {

	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActivityType(false, true);
		setContentView("stats_activity_mystats");
		((PageHeader) findViewById("page_header")).setText(getString("SLMYSTATS"));

		mListView = (ListView) findViewById("stats_list");
		mListView.setEmptyView(findViewById("emptyview"));

		registerListener("customerdata", new SimpleListener() {
			@Override
			public void onNotify() {
				loadHeats();
			}
		});
		loadHeats();
	}

	/**
	 * One row a heat: its name, then its start time and the current user's position, best lap and
	 * gap in it. Every heat of cursorGetHeatsFromMe has a driver row of the current user.
	 */
	private void loadHeats() {
		DatabaseManager dm = ApplicationController.instance().getDatabaseManager();
		User user = dm.getUserDM().getCurrentUser();
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		Cursor heats = dm.getHeatDM().cursorGetHeatsFromMe();
		while (heats.moveToNext()) {
			Heat heat = dm.getHeatDM().getById(heats.getString(heats.getColumnIndex("_id")));
			Driver driver = dm.getDriverDM().getAll("F_HE_ID = ? AND F_US_ID = ?",
					new String[] { heat.getId(), user.getId() }, null).get(0);
			long low = driver.getLow();

			HashMap<String, String> row = new HashMap<String, String>();
			row.put("name", heat.getName());
			row.put("result", String.format(getString("SLHEATRESULT"),
					heat.getStartTime() == null ? "" : formatter.format(heat.getStartTime()),
					driver.getPosition(),
					String.format("%d:%02d.%03d", low / 60000, low / 1000 % 60, low % 1000),
					driver.getGap()));
			rows.add(row);
		}
		heats.close();

		mListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "result" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
