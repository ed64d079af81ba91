/*
 * Stand-in for the AppsFlyer attribution SDK's AppsFlyerLib (its old static API): setting the key
 * does nothing and tracking does nothing but say so in the log. Nothing is sent anywhere.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Install attribution; a no-op here.
 */
public class AppsFlyerLib {

	private AppsFlyerLib() {
	}

	/**
	 * No-op: there is no service to identify the app to.
	 */
	public static void setAppsFlyerKey(String key) {
	}

	public static void sendTracking(Context context) {
		Log.d("AppsFlyerLib", "Stand-in: no install tracking sent");
	}

}
