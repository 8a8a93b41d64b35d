/*
 * Checks that ParseUtils parses server dates and lap times, and how it treats null, empty and
 * "null" input.
 */
package be.obravia.smstiming.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class ParseUtilsTest {

	@Test
	public void serverDates() {
		// The Date constructor counts years from 1900 and months from 0, so 112 and 2 give 2012
		// and March.
		assertEquals(new Date(112, 2, 5, 14, 30, 15), ParseUtils.parseDate("2012-03-05 14:30:15"));
		assertNull(ParseUtils.parseDate(null));
		assertNull(ParseUtils.parseDate(""));
		assertNull(ParseUtils.parseDate("null"));
	}

	@Test
	public void lapTimesInMillis() {
		// 1 h, 2 min and 3.456 s: 3600000 + 120000 + 3456 = 3723456 ms.
		assertEquals(3723456, ParseUtils.getMillis("1:02:03.456"));
		assertEquals(62345, ParseUtils.getMillis("1:02.345"));
		assertEquals(12345, ParseUtils.getMillis("12.345"));
		// A missing time gives 0, not an error.
		assertEquals(0, ParseUtils.getMillis(null));
		assertEquals(0, ParseUtils.getMillis("null"));
	}
}
