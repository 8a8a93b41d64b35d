/*
 * Opens BookingActivity under Robolectric. Checks that its web view last loaded the bookingUrl
 * value from the app section of the XML config.
 */
package be.obravia.smstiming.ui.booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import obravia.helper.XMLConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingActivityTest {

	@Test
	public void bookingLoadsTheConfiguredPage() {
		BookingActivity booking = Robolectric.buildActivity(BookingActivity.class).setup().get();
		WebView page = (WebView) booking.findViewById("booking_webview");
		// The expected URL is read from the config at test time, so the test follows any change to
		// that value.
		assertEquals(XMLConfigHelper.getString("app", "bookingUrl"), shadowOf(page).getLastLoadedUrl());
	}
}
