/*
 * Stand-in for the eMMa mobile analytics SDK's eMMa: starting a session does nothing but say so in
 * the log. Nothing is sent anywhere.
 */
package com.emma.android;

import android.content.Context;
import android.util.Log;

/**
 * Session start of the analytics service; a no-op here.
 */
public class eMMa {

	private eMMa() {
	}

	public static void starteMMaSession(Context context, String appId) {
		Log.d("eMMa", "Stand-in: no eMMa session started for app id " + appId + " (nothing is sent)");
	}

}
