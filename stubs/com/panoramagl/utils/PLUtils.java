/*
 * Stand-in for the PanoramaGL renderer's PLUtils: only the bitmap loader the app calls, which
 * decodes an image file.
 */
package com.panoramagl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Image loading for panoramas.
 */
public class PLUtils {

	private PLUtils() {
	}

	/**
	 * Null when the file is missing or is not an image.
	 */
	public static Bitmap getBitmap(Context context, File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

}
