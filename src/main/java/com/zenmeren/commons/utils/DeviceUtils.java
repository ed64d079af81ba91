/*
 * Decides tablet layouts from the configuration's screen size class alone.
 */
package com.zenmeren.commons.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Datos del dispositivo.
 */
public class DeviceUtils {

	/**
	 * True si la pantalla es de tamaño large o mayor (tableta).
	 */
	public static boolean isTablet(Context context) {
		// The mask keeps only the size bits. The size constants rise from small to xlarge, so >=
		// large covers xlarge too.
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
