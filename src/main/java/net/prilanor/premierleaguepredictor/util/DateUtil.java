/*
 * Converts timestamps of the form yyyy-MM-dd HH:mm:ss, read as UTC, into a weekday, day, month,
 * year and time string in the device's default locale and time zone.
 */
package net.prilanor.premierleaguepredictor.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	private static DateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private static DateFormat outFormat = new SimpleDateFormat("EE dd MMM yyyy HH:mm");
	static {
		parseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public static String getDateFormatted (String date) {
		try {
			Date result = parseFormat.parse(date);
			date = outFormat.format(result);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// On a parse failure the input string comes back unchanged.
		return date;

	}


}
