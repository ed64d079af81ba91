/*
 * Hands the string to Android's Color.parseColor unchanged, so the accepted formats and the errors
 * are the platform's.
 */
package com.zenmeren.commons.utils;

import android.graphics.Color;

/**
 * Utilidades de colores.
 */
public class ColorUtils {

	/**
	 * "#RRGGBB" o "#AARRGGBB" (o un nombre de color) a un color ARGB; IllegalArgumentException si
	 * no es un color.
	 */
	public static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
