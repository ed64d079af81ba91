/*
 * Parses the services' local date-time strictly with a new SimpleDateFormat on each call, so no
 * format object is ever shared across threads.
 */
package com.zenmeren.commons.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utilidades para los datos que llegan de los servicios web y de los XML de biblioteca.
 */
public class WebserviceUtils {

	private static final String WS_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Fecha de los servicios web, "yyyy-MM-dd'T'HH:mm:ss" en hora local (p. ej.
	 * "2015-03-01T09:30:00"). Toda la cadena tiene que ser una fecha válida.
	 */
	public static Date parseWSDate(String string) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(WS_DATE_FORMAT, Locale.US);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date result = format.parse(string, position);
		// Trailing text also fails: "2015-03-01T09:30:00Z" stops before the 'Z' and throws.
		if (result == null || position.getIndex() != string.length()) {
			// The error offset is where parsing broke, or where it stopped when only trailing text
			// was left.
			throw new ParseException("Unparseable date: \"" + string + "\"", position.getErrorIndex() >= 0 ? position.getErrorIndex() : position.getIndex());
		}
		return result;
	}
}
