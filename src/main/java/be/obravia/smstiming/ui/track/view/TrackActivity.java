/*
 * Loads all stored tracks once in onCreate and keeps them in a final local list that the spinner
 * listener indexes by position. The spinner's names are added in that same order, so a spinner
 * position is also a track index. Choosing a track, or the first one at start, calls showTrack.
 * showTrack loads the stored SVG text into the WebView and lists that track's info points, each
 * with its title above its content.
 */
package be.obravia.smstiming.ui.track.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import be.obravia.smstiming.data.models.track.Track;
import be.obravia.smstiming.data.models.track.TrackInfo;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.dashboard.view.DashboardActivity;
import be.obravia.smstiming.widget.PageHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Shows a synced track: its drawing, the SVG text that the app-data sync stores as the track's
 * image, and its info points. With several tracks a spinner chooses among them.
 */
public class TrackActivity extends DashboardActivity {

	private WebView mWebView;
	private ListView mInfoList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActivityType(false, true);
		setContentView("track_activity_track");
		((PageHeader) findViewById("page_header")).setText(getString("SLTRACK"));

		mWebView = (WebView) findViewById("track_webview");
		mInfoList = (ListView) findViewById("track_infolist");

		final Vector<Track> tracks = ApplicationController.instance().getDatabaseManager()
				.getTrackDM().getAll(null, null, null);
		ArrayList<String> names = new ArrayList<String>();
		for (Track track : tracks) {
			names.add(track.getName());
		}

		Spinner trackSpinner = (Spinner) findViewById("track_spinner");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		trackSpinner.setAdapter(adapter);
		// With one track or none the spinner is hidden; the call below still shows the first
		// track.
		trackSpinner.setVisibility(tracks.size() > 1 ? View.VISIBLE : View.GONE);
		trackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showTrack(tracks.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Guards an empty table, where tracks.get(0) would throw; with no tracks the WebView and
		// list stay empty.
		if (tracks.size() > 0) {
			showTrack(tracks.get(0));
		}
	}

	/**
	 * The drawing is null until its download after the sync has succeeded.
	 */
	private void showTrack(Track track) {
		// A null image becomes "", so the WebView gets an empty document rather than null.
		String drawing = track.getImage() == null ? "" : track.getImage();
		// The base and history URLs are null and the SVG text is passed as data, so nothing is
		// fetched here.
		mWebView.loadDataWithBaseURL(null, drawing, "image/svg+xml", "utf-8", null);

		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// Only info points whose F_TR_ID equals this track's id are listed.
		for (TrackInfo info : ApplicationController.instance().getDatabaseManager().getTrackInfoDM()
				.getAll("F_TR_ID = ?", new String[] { track.getId() }, null)) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("title", info.getTitle());
			row.put("content", info.getContent());
			rows.add(row);
		}
		// A new adapter replaces the previous track's rows on each selection.
		mInfoList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
