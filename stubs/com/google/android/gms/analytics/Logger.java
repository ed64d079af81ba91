/*
 * Stand-in for the Google Analytics SDK's Logger: the stand-in's log level. Its messages go to the
 * Android log under the tag "GAv4".
 */
package com.google.android.gms.analytics;

import android.util.Log;

/**
 * Writes messages at or above the set level; the level starts at INFO.
 */
public class Logger {

	private static final String TAG = "GAv4";

	/**
	 * Only two levels; the SDK's LogLevel also has WARNING and ERROR.
	 */
	public static class LogLevel {
		public static final int VERBOSE = 0;
		public static final int INFO = 1;
	}

	private int logLevel = LogLevel.INFO;

	Logger() {
	}

	public void setLogLevel(int level) {
		this.logLevel = level;
	}

	void verbose(String message) {
		if (logLevel <= LogLevel.VERBOSE) {
			Log.v(TAG, message);
		}
	}

	void info(String message) {
		if (logLevel <= LogLevel.INFO) {
			Log.i(TAG, message);
		}
	}

}
