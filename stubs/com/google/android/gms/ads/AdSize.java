/*
 * Stand-in for the Google Mobile Ads SDK's AdSize: a banner size in dp. SMART_BANNER has no fixed
 * size (-1 width: as wide as its parent, -2 height: the stand-in's default banner height).
 */
package com.google.android.gms.ads;

/**
 * Width and height of a banner in density-independent pixels.
 */
public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private int width;
	private int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
