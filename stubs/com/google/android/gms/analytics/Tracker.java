/*
 * Stand-in for the Google Analytics SDK's Tracker: merges its own fields (tracking id, user id,
 * screen name) into each hit and hands the hit to the stand-in GoogleAnalytics, which keeps it on
 * the device. No network.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends hits for one tracking id. Fields set on the tracker go into every later hit; a hit's own
 * parameters win over them.
 */
public class Tracker {

	private GoogleAnalytics analytics;
	private Map<String, String> fields = new HashMap<String, String>();

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		fields.put("&tid", trackingId);
	}

	/**
	 * A null value removes the field.
	 */
	public void set(String key, String value) {
		if (value == null) {
			fields.remove(key);
		}
		else {
			fields.put(key, value);
		}
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	/**
	 * Only recorded as a field: the stand-in reads no advertising id.
	 */
	public void enableAdvertisingIdCollection(boolean enabled) {
		set("&ate", enabled ? "1" : "0");
	}

	public void send(Map<String, String> params) {
		// Only the tracker's own fields go in; the SDK also adds its own, such as the client id.
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		analytics.storeHit(hit);
	}

}
