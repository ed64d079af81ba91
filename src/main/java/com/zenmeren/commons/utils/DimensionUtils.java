/*
 * Converts with the display density factor, both with a Context and with the system resources.
 */
package com.zenmeren.commons.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Conversiones entre píxeles y dp según la densidad de la pantalla.
 */
public class DimensionUtils {

	public static float getDPsFromPixels(Context context, float pixels) {
		// There is no rounding: 45 px at density 1.5 gives 30.0 dp, and 10 px gives 6.67 dp.
		return pixels / context.getResources().getDisplayMetrics().density;
	}

	public static int getPixelsFromDPI(Context context, int dps) {
		return toPixels(context.getResources().getDisplayMetrics(), dps);
	}

	/**
	 * Como getPixelsFromDPI(Context, int), con la densidad de la pantalla del sistema.
	 */
	public static int getPixelsFromDPI(int dps) {
		// Resources.getSystem() needs no Context, so this works where none is at hand.
		return toPixels(Resources.getSystem().getDisplayMetrics(), dps);
	}

	private static int toPixels(DisplayMetrics metrics, int dps) {
		// Rounds to the nearest pixel: 10 dp at 1.5 gives 15, and 3 dp at 1.33 gives 3.99, rounded
		// to 4.
		return Math.round(dps * metrics.density);
	}
}
