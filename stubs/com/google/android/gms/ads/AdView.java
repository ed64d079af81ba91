/*
 * Stand-in for the Google Mobile Ads SDK's AdView (a banner): shows a plain grey box with the text
 * "Ad" instead of an ad. loadAd fetches nothing (no network); once the box is shown the listener is
 * told the ad loaded, on the main thread, as the SDK reports it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Banner placeholder: a grey box reading "Ad", sized by its AdSize where that gives a size.
 */
public class AdView extends TextView {

	private static final String TAG = "AdView";

	/**
	 * Height in dp used when the size gives none (SMART_BANNER).
	 */
	private static final int DEFAULT_BANNER_HEIGHT_DP = 50;

	private AdListener adListener;
	private String adUnitId;
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.DKGRAY);
		setGravity(Gravity.CENTER);
		setText("Ad");
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Can be set again here; the Mobile Ads SDK allows an AdView's ad size to be set only once.
	 */
	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		requestLayout();
	}

	/**
	 * No check that size and unit id are set; the SDK throws IllegalStateException then.
	 */
	public void loadAd(AdRequest request) {
		Log.d(TAG, "Stand-in banner for ad unit " + adUnitId + " (test devices " + request.getTestDevices() + "): placeholder shown, nothing fetched");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adSize != null) {
			float density = getResources().getDisplayMetrics().density;
			if (adSize.getWidth() > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(
						resolveSize(Math.round(adSize.getWidth() * density), widthMeasureSpec), MeasureSpec.EXACTLY);
			}
			int heightDp = adSize.getHeight() > 0 ? adSize.getHeight() : DEFAULT_BANNER_HEIGHT_DP;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					resolveSize(Math.round(heightDp * density), heightMeasureSpec), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
