package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.bucket;

import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Flood fill of a mutable bitmap, in place. From the start point every 4-connected pixel whose
 * colour is within the tolerance of the target colour, on each channel (alpha, red, green, blue),
 * gets the replacement colour. Works a horizontal run at a time: a run is filled from the start
 * pixel out to both sides, and queued, and each queued run scans the rows above and below it for
 * new runs.
 */
public class QueueLinearFloodFiller {

	private Bitmap image;
	private int targetColor;
	private int replacementColor;
	private int tolerance = 0;

	private int width;
	private int height;
	private int[] pixels;
	private boolean[] checked;
	private Queue<FloodFillRange> ranges;

	public QueueLinearFloodFiller(Bitmap image, int targetColor, int replacementColor) {
		this.image = image;
		this.targetColor = targetColor;
		this.replacementColor = replacementColor;
	}

	/**
	 * Largest difference allowed on each channel, 0 to 255.
	 */
	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	/**
	 * Fills the area around (x, y) and writes the result back into the bitmap. A start point
	 * outside the bitmap, or one whose colour is not within the tolerance, changes nothing.
	 */
	public void floodFill(int x, int y) {
		width = image.getWidth();
		height = image.getHeight();
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return;
		}

		pixels = new int[width * height];
		image.getPixels(pixels, 0, width, 0, 0, width, height);
		checked = new boolean[width * height];
		ranges = new LinkedList<FloodFillRange>();

		if (!matches(y * width + x)) {
			return;
		}

		linearFill(x, y);

		while (!ranges.isEmpty()) {
			FloodFillRange range = ranges.remove();
			for (int row = range.y - 1; row <= range.y + 1; row += 2) {
				if (row < 0 || row >= height) {
					continue;
				}
				int index = row * width + range.startX;
				for (int column = range.startX; column <= range.endX; column++, index++) {
					if (!checked[index] && matches(index)) {
						linearFill(column, row);
					}
				}
			}
		}

		image.setPixels(pixels, 0, width, 0, 0, width, height);
	}

	/**
	 * Fills the run through (x, y) to the left and right as far as the colour matches, and queues
	 * it.
	 */
	private void linearFill(int x, int y) {
		int rowStart = y * width;

		int left = x;
		while (left >= 0 && !checked[rowStart + left] && matches(rowStart + left)) {
			pixels[rowStart + left] = replacementColor;
			checked[rowStart + left] = true;
			left--;
		}

		int right = x + 1;
		while (right < width && !checked[rowStart + right] && matches(rowStart + right)) {
			pixels[rowStart + right] = replacementColor;
			checked[rowStart + right] = true;
			right++;
		}

		ranges.add(new FloodFillRange(left + 1, right - 1, y));
	}

	/**
	 * Whether the pixel is within the tolerance of the target colour. Pixels already filled are
	 * marked checked, so this reads only pixels still holding their original colour.
	 */
	private boolean matches(int index) {
		int color = pixels[index];
		return Math.abs(((color >>> 24) & 0xff) - ((targetColor >>> 24) & 0xff)) <= tolerance
				&& Math.abs(((color >> 16) & 0xff) - ((targetColor >> 16) & 0xff)) <= tolerance
				&& Math.abs(((color >> 8) & 0xff) - ((targetColor >> 8) & 0xff)) <= tolerance
				&& Math.abs((color & 0xff) - (targetColor & 0xff)) <= tolerance;
	}

	/**
	 * Filled run of pixels from startX to endX, both included, on row y.
	 */
	private static class FloodFillRange {
		int startX;
		int endX;
		int y;

		FloodFillRange(int startX, int endX, int y) {
			this.startX = startX;
			this.endX = endX;
			this.y = y;
		}
	}

}
