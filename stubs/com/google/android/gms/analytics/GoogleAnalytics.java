/*
 * Stand-in for the Google Analytics SDK's GoogleAnalytics: makes trackers and keeps the hits they
 * send on the device. Nothing goes over the network: dispatching writes the stored hits to the log
 * and drops them. In dry-run mode hits are dropped at once.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance per process; holds the hits not yet dispatched.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private Logger logger = new Logger();
	private boolean dryRun;
	private List<Map<String, String>> storedHits = new ArrayList<Map<String, String>>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public void setDryRun(boolean dryRun) {
		this.dryRun = dryRun;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * Only logged: hits stay stored until dispatchLocalHits is called.
	 */
	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
		logger.info("Local dispatch period " + dispatchPeriodInSeconds + " s (stand-in: hits are dispatched only on request)");
	}

	/**
	 * Writes every stored hit to the log and drops it.
	 */
	public void dispatchLocalHits() {
		List<Map<String, String>> hits;
		synchronized (storedHits) {
			hits = new ArrayList<Map<String, String>>(storedHits);
			storedHits.clear();
		}
		for (Map<String, String> hit : hits) {
			logger.info("Dispatched hit (kept on the device): " + hit);
		}
	}

	void storeHit(Map<String, String> hit) {
		if (dryRun) {
			logger.verbose("Dry run, hit dropped: " + hit);
			return;
		}
		synchronized (storedHits) {
			storedHits.add(hit);
		}
		logger.verbose("Hit stored: " + hit);
	}

}
