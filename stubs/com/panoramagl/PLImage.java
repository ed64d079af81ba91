/*
 * Stand-in for the PanoramaGL renderer's PLImage: an image for a panorama face. It only holds the
 * bitmap (no GL texture is made).
 */
package com.panoramagl;

import android.graphics.Bitmap;

/**
 * The bitmap of one panorama face.
 */
public class PLImage {

	private Bitmap bitmap;

	private PLImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @param copy true to hold a copy of the bitmap instead of the bitmap itself
	 */
	public static PLImage imageWithBitmap(Bitmap bitmap, boolean copy) {
		return new PLImage(copy ? bitmap.copy(bitmap.getConfig(), false) : bitmap);
	}

	Bitmap getBitmap() {
		return bitmap;
	}

}
