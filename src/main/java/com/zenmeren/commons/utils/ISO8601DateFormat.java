/*
 * Matches ISO 8601 text with one regex whose groups hold year, month, day, hour, minute, second,
 * fraction and zone, then builds a strict calendar in the zone it found; any Date formats back as
 * UTC with seconds. parse keeps the DateFormat contract: it starts at the ParsePosition and
 * advances it, and on failure it sets the error index and returns null.
 */
package com.zenmeren.commons.utils;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DateFormat de fechas ISO 8601: "2015-03-01", "2015-03-01T09:30", "2015-03-01T09:30:00",
 * con fracción de segundo opcional y zona opcional ("Z", "+01:00", "+0100", "+01"). Sin zona la
 * hora es local. Al formatear escribe UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'".
 */
public class ISO8601DateFormat extends DateFormat {

	private static final Pattern ISO8601 = Pattern.compile(
			"(\\d{4})-(\\d{2})-(\\d{2})(?:T(\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?(Z|[+-]\\d{2}(?::?\\d{2})?)?)?");

	public ISO8601DateFormat() {
		// parse and format never read these inherited fields; they are set so that they are not
		// null for inherited DateFormat methods.
		this.calendar = new GregorianCalendar();
		this.numberFormat = NumberFormat.getIntegerInstance(Locale.US);
	}

	@Override
	public Date parse(String source, ParsePosition position) {
		Matcher matcher = ISO8601.matcher(source);
		// Matching starts at the position's index, and lookingAt lets other text follow the date,
		// so a date inside a longer string parses.
		matcher.region(position.getIndex(), source.length());
		if (!matcher.lookingAt()) {
			position.setErrorIndex(position.getIndex());
			return null;
		}
		String zone = matcher.group(8);
		// "Z" becomes "GMT", which is UTC, and "+01:00" becomes "GMT+01:00".
		Calendar result = new GregorianCalendar(zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone("GMT" + (zone.equals("Z") ? "" : zone)));
		result.setLenient(false);
		result.clear();
		// Missing time groups count as 0, so "2015-03-01" is midnight; the month is shifted to
		// Calendar's zero-based range.
		result.set(number(matcher, 1), number(matcher, 2) - 1, number(matcher, 3), number(matcher, 4), number(matcher, 5), number(matcher, 6));
		String fraction = matcher.group(7);
		if (fraction != null) {
			// The fraction is padded and then cut to three digits: "5" gives 500 ms and "123456"
			// gives 123 ms.
			result.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
		}
		try {
			Date date = result.getTime();
			position.setIndex(matcher.end());
			return date;
		} catch (IllegalArgumentException e) {
			// Out of range fields, e.g. month 13 or hour 25.
			position.setErrorIndex(position.getIndex());
			return null;
		}
	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return toAppendTo.append(utc.format(date));
	}

	private static int number(Matcher matcher, int group) {
		return matcher.group(group) == null ? 0 : Integer.parseInt(matcher.group(group));
	}
}
