/*
 * Null-tolerant string helpers: emptiness and null-to-"" checks, numeric comparison of dotted
 * version strings, and a check that text parses as an http or https URL with a host.
 */
package com.zenmeren.commons.utils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Utilidades de cadenas: vacíos, nulos, versiones y URLs web.
 */
public class StringUtils {

	/**
	 * True para null o "".
	 */
	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * "" para null; si no, la misma cadena.
	 */
	public static String getStringNullSafe(String string) {
		return string == null ? "" : string;
	}

	/**
	 * Compara versiones separadas por puntos número a número: "1.10" es mayor que "1.9" y "1.0"
	 * es igual a "1". De cada parte cuentan sus dígitos iniciales (una parte sin dígitos vale 0).
	 * Null es menor que cualquier versión. Devuelve negativo, 0 o positivo.
	 */
	public static int versionCompare(String version1, String version2) {
		if (version1 == null || version2 == null) {
			// Two nulls are equal; a single null sorts below the other version.
			return version1 == null ? (version2 == null ? 0 : -1) : 1;
		}
		String[] parts1 = version1.trim().split("\\.");
		String[] parts2 = version2.trim().split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			// The shorter version is padded with zeros: comparing "2" with "2.0.1" reaches the
			// third part, 0 against 1, and returns -1.
			long number1 = i < parts1.length ? leadingNumber(parts1[i]) : 0;
			long number2 = i < parts2.length ? leadingNumber(parts2[i]) : 0;
			if (number1 != number2) {
				return number1 < number2 ? -1 : 1;
			}
		}
		return 0;
	}

	private static long leadingNumber(String part) {
		int end = 0;
		// At most 18 leading digits are read, which always fits in a long, so parseLong cannot
		// overflow; "2b" gives 2.
		while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
	}

	/**
	 * True si la cadena es una URL http o https con host.
	 */
	public static boolean isValidWeb(String string) {
		if (isEmpty(string)) {
			return false;
		}
		try {
			URL url = new URL(string.trim());
			String protocol = url.getProtocol();
			return (protocol.equals("http") || protocol.equals("https")) && !isEmpty(url.getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}
}
