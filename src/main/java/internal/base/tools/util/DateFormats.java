/*
 * Formats dates as ISO-style day strings in a given time zone.
 */
package internal.base.tools.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats {

	/** The date as yyyy-MM-dd in the zone. */
	public static String formatDate(Date date, TimeZone zone) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.US
		// keeps the digits ASCII.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(zone);
		return format.format(date);
	}
}
