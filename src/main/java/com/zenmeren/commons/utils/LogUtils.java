/*
 * Every method checks the public LOG_ENABLED flag when it is called, so changing the flag or
 * LOG_TAG affects all later calls.
 */
package com.zenmeren.commons.utils;

import android.util.Log;

/**
 * Trazas de la aplicación a través de android.util.Log con una etiqueta común. Con LOG_ENABLED a
 * false no se escribe nada.
 */
public class LogUtils {

	public static boolean LOG_ENABLED = true;
	public static String LOG_TAG = "LogUtils";

	public static void d(String message) {
		if (LOG_ENABLED) {
			// String.valueOf turns a null message into the text "null".
			Log.d(LOG_TAG, String.valueOf(message));
		}
	}

	public static void e(String message) {
		if (LOG_ENABLED) {
			Log.e(LOG_TAG, String.valueOf(message));
		}
	}

	public static void e(String message, Throwable throwable) {
		if (LOG_ENABLED) {
			Log.e(LOG_TAG, String.valueOf(message), throwable);
		}
	}

	public static void e(Throwable throwable) {
		if (LOG_ENABLED) {
			// The throwable's own toString is the message, and its stack trace follows it.
			Log.e(LOG_TAG, String.valueOf(throwable), throwable);
		}
	}
}
