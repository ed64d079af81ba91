/*
 * 1023 gives "1023 B" and 1536 gives "1.5 KB"; beyond TB the number keeps growing, e.g. "2048.0
 * TB".
 */
package com.zenmeren.commons.utils;

/**
 * Tamaños en bytes en forma legible.
 */
public class SizeUtils {

	private static final String[] UNITS = { "KB", "MB", "GB", "TB" };

	/**
	 * "512 B", "1.5 KB", "6.2 MB"... (múltiplos de 1024, un decimal).
	 */
	public static String sizeToString(long bytes) {
		if (Math.abs(bytes) < 1024) {
			return bytes + " B";
		}
		double value = bytes / 1024.0;
		int unit = 0;
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// String.format uses the default locale, so the decimal mark can be a comma.
		return String.format("%.1f %s", value, UNITS[unit]);
	}
}
