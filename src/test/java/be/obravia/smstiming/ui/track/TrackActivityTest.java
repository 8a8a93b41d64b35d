/*
 * Checks the track screen with two tracks in the store. At start, the first track's SVG is loaded
 * into the web view; picking the second track in the spinner loads its SVG and lists only its info
 * point. addTrack writes a track and one info point straight to the DMs before the activity is
 * built, so the screen reads them on creation.
 */
package be.obravia.smstiming.ui.track;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.track.Track;
import be.obravia.smstiming.data.models.track.TrackInfo;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.track.view.TrackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackActivityTest {

	@Test
	public void aChosenTrackShowsItsDrawingAndInfoPoints() {
		DatabaseManager dm = ApplicationController.instance().getDatabaseManager();
		addTrack(dm, "1", "Indoor", "<svg id=\"indoor\"/>", "Pit lane");
		addTrack(dm, "2", "Outdoor", "<svg id=\"outdoor\"><path fill=\"#f00\"/></svg>", "Hairpin");

		TrackActivity activity = Robolectric.buildActivity(TrackActivity.class).setup().get();
		WebView drawing = (WebView) activity.findViewById("track_webview");
		ListView infoPoints = (ListView) activity.findViewById("track_infolist");
		Spinner choice = (Spinner) activity.findViewById("track_spinner");
		assertEquals(View.VISIBLE, choice.getVisibility());
		// Reads what was last passed to loadDataWithBaseURL, so the SVG is compared as it was
		// given, not as it was rendered.
		assertEquals("<svg id=\"indoor\"/>", shadowOf(drawing).getLastLoadDataWithBaseURL().data);

		choice.setSelection(1);
		// Idling lets the spinner's selection listener run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("<svg id=\"outdoor\"><path fill=\"#f00\"/></svg>",
				shadowOf(drawing).getLastLoadDataWithBaseURL().data);
		// Only the chosen track's info point is listed.
		assertEquals(1, infoPoints.getAdapter().getCount());
		View row = infoPoints.getAdapter().getView(0, null, infoPoints);
		assertEquals("Hairpin", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		// The content is "About " plus the title, as addTrack writes it.
		assertEquals("About Hairpin", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	private static void addTrack(DatabaseManager dm, String id, String name, String svg, String infoTitle) {
		Track track = new Track();
		track.setId(id);
		track.setName(name);
		track.setImage(svg);
		dm.getTrackDM().addOrUpdate(track);
		TrackInfo info = new TrackInfo();
		// Info ids "11" and "12" keep the two tracks' points apart.
		info.setId("1" + id);
		info.setTrackId(id);
		info.setTitle(infoTitle);
		info.setContent("About " + infoTitle);
		dm.getTrackInfoDM().addOrUpdate(info);
	}
}
