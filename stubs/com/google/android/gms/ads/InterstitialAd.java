/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (a full-screen ad): loadAd fetches
 * nothing (no network) and tells the listener, on the main thread, that the ad loaded; show()
 * shows nothing, so the ad is never opened.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Interstitial with no content: it loads at once and is used up by show().
 */
public class InterstitialAd {

	private static final String TAG = "InterstitialAd";

	private AdListener adListener;
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	/**
	 * No ad unit id check; the SDK throws IllegalStateException when it is unset.
	 */
	public void loadAd(AdRequest request) {
		Log.d(TAG, "Stand-in interstitial for ad unit " + adUnitId + " (test devices " + request.getTestDevices() + "): nothing fetched");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Shows nothing; a loaded ad is shown once, so it is no longer loaded.
	 */
	public void show() {
		Log.d(TAG, "Stand-in interstitial for ad unit " + adUnitId + ": nothing to show");
		loaded = false;
	}

}
