package be.obravia.smstiming.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the dates and lap times the API server sends.
 */
public class ParseUtils {

	/**
	 * A date as "yyyy-MM-dd HH:mm:ss" in the default time zone; null when the text is null, empty
	 * or not such a date.
	 */
	public static Date parseDate(String value) {
		if (value == null || value.length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A lap time as "h:mm:ss.fff", "m:ss.fff" or "ss.fff" in milliseconds, e.g. "1:02.345" gives
	 * 62345; 0 when the text is null or not such a time.
	 */
	public static long getMillis(String value) {
		if (value == null) {
			return 0;
		}
		try {
			double seconds = 0;
			for (String part : value.split(":")) {
				seconds = seconds * 60 + Double.parseDouble(part);
			}
			return Math.round(seconds * 1000);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
