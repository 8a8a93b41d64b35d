package be.obravia.smstiming.ui.race.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import obravia.helper.ScreenHelper;

import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.dashboard.view.DashboardActivity;
import be.obravia.smstiming.widget.PageHeader;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * Live timing: while shown, it reads the running heat's standings from the timing system over a
 * WebSocket (ApplicationController.getLiveSocketUrl) and lists each as it arrives. A standing is a
 * JSON array, leader first, of {"position", "nickname", "bestLap" (ms), "gap"}.
 */
public class LiveActivity extends DashboardActivity {

	private TableLayout mTable;
	/** The "no connection" message. */
	private TextView mStatus;
	/** The open connection; null while paused, so a close from onPause is not reported. */
	private WebSocketClient mClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActivityType(false, true);
		setContentView("race_activity_live");
		((PageHeader) findViewById("page_header")).setText(getString("SLLIVE"));

		mTable = (TableLayout) findViewById("live_table");
		mStatus = (TextView) findViewById("live_status");
	}

	@Override
	public void onResume() {
		super.onResume();
		mClient = new LiveClient(URI.create(ApplicationController.instance().getLiveSocketUrl()));
		mClient.connect();
	}

	@Override
	public void onPause() {
		super.onPause();
		WebSocketClient client = mClient;
		mClient = null;
		client.close();
	}

	/**
	 * Replaces the rows under the table's header row by the standing's drivers, in its order.
	 */
	private void showStanding(JSONArray standing) throws JSONException {
		mStatus.setVisibility(View.GONE);
		mTable.removeViews(1, mTable.getChildCount() - 1);
		for (int i = 0; i < standing.length(); i++) {
			JSONObject driver = standing.getJSONObject(i);
			long best = driver.getLong("bestLap");

			TableRow row = new TableRow(self);
			addCell(row, "" + driver.getInt("position"));
			addCell(row, driver.getString("nickname"));
			addCell(row, String.format("%d:%02d.%03d", best / 60000, best / 1000 % 60, best % 1000));
			addCell(row, driver.getString("gap"));
			mTable.addView(row);
		}
	}

	private void addCell(TableRow row, String text) {
		TextView cell = new TextView(self);
		int padding = (int) ScreenHelper.dp2px(self, 8);
		cell.setText(text);
		cell.setPadding(padding, padding, padding, padding);
		row.addView(cell);
	}

	/**
	 * Hands the socket's events, which arrive on its own thread, to the UI thread; there only the
	 * current connection's events count.
	 */
	private class LiveClient extends WebSocketClient {

		LiveClient(URI uri) {
			super(uri);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(final String message) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mClient != LiveClient.this)
						return;
					try {
						showStanding(new JSONArray(message));
					} catch (JSONException e) {
						// not a standing: keep the last one
					}
				}
			});
		}

		/** Also called when the connection could not be made. */
		@Override
		public void onClose(int code, String reason, boolean remote) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mClient != LiveClient.this)
						return;
					mTable.removeViews(1, mTable.getChildCount() - 1);
					mStatus.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onError(Exception ex) {
		}
	}
}
