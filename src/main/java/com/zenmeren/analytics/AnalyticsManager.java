/*
 * Sends Google Analytics event and screen hits through one Tracker behind the ITrackerProvider
 * interface. The constructor creates the tracker and sets the local dispatch period. setDimension
 * and setMetric only store values in two maps, and fillHitBuilderWithCommonInfo copies those maps
 * onto every later event and screen hit. A frequency of 0 makes both track methods dispatch queued
 * hits right after each send. setUserId instead writes straight onto the tracker, so the user ID
 * applies to all later hits.
 */
package com.zenmeren.analytics;

import android.content.Context;

import com.zenmeren.commons.tracker.ITrackerProvider;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.HitBuilders.AppViewBuilder;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Iterator;

public class AnalyticsManager implements ITrackerProvider {

	/**
	 * Default value handed to setLocalDispatchPeriod when the object is built.
	 */
	private static final int DEFAULT_FREQUENCY = 30;

	private GoogleAnalytics analytics;
	private Tracker tracker;
	private int frequency;
	private Context cxt;
	/**
	 * Custom dimensions keyed by index. An entry stays for the object's whole lifetime, and
	 * calling setDimension again with the same index replaces it.
	 */
	private HashMap<Integer, String> dimensionValues = new HashMap<Integer, String>();
	/**
	 * Custom metrics keyed by index, stored already parsed to Integer by setMetric.
	 */
	private HashMap<Integer, Integer> metricValues = new HashMap<Integer, Integer>();
	private String trackerName;

	public AnalyticsManager(Context context, String analyticsAccountId) {
		cxt = context;
		analytics = GoogleAnalytics.getInstance(context);
		// With dry run off, hits are really sent instead of being dropped by the library.
		analytics.setDryRun(false);
		tracker = analytics.newTracker(analyticsAccountId);
		setFrequency(DEFAULT_FREQUENCY);
	}

	public void enableLog() {
		GoogleAnalytics.getInstance(cxt).getLogger()
				.setLogLevel(Logger.LogLevel.VERBOSE);
	}

	/**
	 * The stored value is also read by trackEvent and trackScreen, where 0 turns on flushing after
	 * every hit.
	 */
	public void setFrequency(int hours) {
		this.frequency = hours;
		analytics.setLocalDispatchPeriod(frequency);
	}

	public void enableAdvertisingIdCollection(boolean enableCollection) {
		tracker.enableAdvertisingIdCollection(enableCollection);
	}

	@Override
	public void trackEvent(String category, String action, String label, Long value) {
		EventBuilder eBuilder = new HitBuilders.EventBuilder().setCategory(category)
						.setAction(action).setLabel(label);
		// The value is optional, so a null value leaves it off the hit.
		if (value != null) {
			eBuilder.setValue(value);
		}
		this.fillHitBuilderWithCommonInfo(eBuilder);
		tracker.send(eBuilder.build());
		// Flush
		if (frequency == 0) {
			analytics.dispatchLocalHits();
		}
	}

	@Override
	public void trackScreen(String screen, String subScreen) {
		AppViewBuilder aBuilder = new HitBuilders.AppViewBuilder();
		this.fillHitBuilderWithCommonInfo(aBuilder);
		// The screen name is set on the tracker before send so that this hit carries it. It is
		// cleared right after so later event hits don't inherit it.
		tracker.setScreenName(screen);
		tracker.send(aBuilder.build());
		tracker.setScreenName(null);
		// Flush
		if (frequency == 0) {
			analytics.dispatchLocalHits();
		}
	}

	/**
	 * Copies each stored metric and then each dimension onto the builder. With empty maps the
	 * builder is left unchanged. The EventBuilder overload below does the same for event hits.
	 */
	private void fillHitBuilderWithCommonInfo(AppViewBuilder hitBuilder) {
		Iterator<Integer> iterKeys = metricValues.keySet().iterator();
		while (iterKeys.hasNext()) {
			Integer key = iterKeys.next();
			hitBuilder.setCustomMetric(key, metricValues.get(key));
		}
		iterKeys = dimensionValues.keySet().iterator();
		while (iterKeys.hasNext()) {
			Integer key = iterKeys.next();
			hitBuilder.setCustomDimension(key, dimensionValues.get(key));
		}
	}

	private void fillHitBuilderWithCommonInfo(EventBuilder hitBuilder) {
		Iterator<Integer> iterKeys = metricValues.keySet().iterator();
		while (iterKeys.hasNext()) {
			Integer key = iterKeys.next();
			hitBuilder.setCustomMetric(key, metricValues.get(key));
		}
		iterKeys = dimensionValues.keySet().iterator();
		while (iterKeys.hasNext()) {
			Integer key = iterKeys.next();
			hitBuilder.setCustomDimension(key, dimensionValues.get(key));
		}
	}

	@Override
	public void setUserId(String userId) {
		// The "&uid" user ID parameter is set on the tracker itself, so it goes with every hit
		// sent after this call.
		tracker.set("&uid", userId);
	}

	@Override
	public void setDimension(Integer dimension, String value) {
		dimensionValues.put(dimension, value);
	}

	@Override
	public void setMetric(Integer metric, String value) {
		// The value must be decimal integer text. For example, "42" stores 42, while text such as
		// "4.2" makes Integer.parseInt throw NumberFormatException and stores nothing.
		metricValues.put(metric, Integer.parseInt(value));
	}

	public ITrackerProvider getTrackerProvider() {
		return this;
	}

	/**
	 * Returns null until setTrackerName has been called.
	 */
	@Override
	public String getTrackerName() {
		return trackerName;
	}

	@Override
	public void setTrackerName(String name) {
		trackerName = name;		
	}
}
