/*
 * Keeps no state: the constructor takes a Context and drops it, so creating one starts no location
 * updates.
 */
package com.zenmeren.commons.utils;

import android.content.Context;

/**
 * Actualizador de la posición GPS de la aplicación. La aplicación lo crea con su contexto y lo
 * guarda, pero no le pide ninguna posición, así que no escucha al sistema de localización.
 */
public class GpsLocationUpdater {

	public GpsLocationUpdater(Context context) {
	}
}
