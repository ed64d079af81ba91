/*
 * Cuts a URL back to its directory by dropping the query, the fragment, the last path segment and
 * any trailing slashes.
 */
package com.zenmeren.commons.utils;

/**
 * Utilidades de URLs.
 */
public class URLUtils {

	/**
	 * La URL sin su último segmento, sin query ni fragmento y sin barra final, para añadirle
	 * "/relativo": "http://h/x/library.xml?v=1" da "http://h/x". Una URL sin ruta se devuelve
	 * tal cual.
	 */
	public static String getBaseUrl(String url) {
		String result = url;
		int cut = indexOfAny(result, '?', '#');
		if (cut >= 0) {
			result = result.substring(0, cut);
		}
		int schemeEnd = result.indexOf("://");
		int pathStart = schemeEnd < 0 ? 0 : schemeEnd + 3;
		int lastSlash = result.lastIndexOf('/');
		if (lastSlash < pathStart) {
			return result;
		}
		result = result.substring(0, lastSlash);
		while (result.length() > pathStart && result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	private static int indexOfAny(String string, char first, char second) {
		int a = string.indexOf(first);
		int b = string.indexOf(second);
		// Gives the earlier of the two indexes, or -1 when neither char occurs.
		return a < 0 ? b : (b < 0 ? a : Math.min(a, b));
	}
}
