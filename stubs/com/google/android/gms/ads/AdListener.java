/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: the ad events the app listens to, with
 * empty defaults. The stand-in AdView and InterstitialAd call onAdLoaded; nothing is ever opened
 * or clicked, so the other two are never called by them.
 */
package com.google.android.gms.ads;

/**
 * Receives ad events; every method does nothing unless overridden.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdLeftApplication() {
	}

}
