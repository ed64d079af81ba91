/*
 * Reads the orientation from the context's current resource configuration.
 */
package com.zenmeren.commons.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Utilidades de interfaz.
 */
public class UIUtils {

	/**
	 * LANDSCAPE si la configuración actual es apaisada; PORTRAIT en otro caso.
	 */
	public static Orientation getOrientationForContext(Context context) {
		// Only ORIENTATION_LANDSCAPE maps to LANDSCAPE; every other value, undefined included,
		// gives PORTRAIT.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
	}
}
