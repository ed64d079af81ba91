/*
 * Single static helper that draws a source bitmap into a new bitmap of the requested size,
 * cropping so the aspect ratio is kept.
 */
package com.zenmeren.cointeractiveviewer.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Utilidades de escalado de bitmaps.
 */
public class BitmapHelper {

	/**
	 * Devuelve una copia de exactamente width x height: la imagen se escala hasta cubrir todo el
	 * tamaño manteniendo sus proporciones y lo que sobra se recorta por igual a ambos lados.
	 */
	public static Bitmap scaleToFill(Bitmap bitmap, int width, int height) {
		// The larger ratio makes the image cover both sides. Example: 400x200 into 100x100 gives
		// scale max(0.25, 0.5) = 0.5, a 200x200 source rect, left 100 and top 0, so the centre
		// square is drawn.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int sourceWidth = Math.round(width / scale);
		int sourceHeight = Math.round(height / scale);
		int left = (bitmap.getWidth() - sourceWidth) / 2;
		int top = (bitmap.getHeight() - sourceHeight) / 2;
		// createBitmap throws for a width or height of zero or less.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// FILTER_BITMAP_FLAG smooths the resampling from the source rect to the target.
		new Canvas(result).drawBitmap(bitmap, new Rect(left, top, left + sourceWidth, top + sourceHeight),
				new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

}
