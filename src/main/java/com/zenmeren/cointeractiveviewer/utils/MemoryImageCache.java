/*
 * Keeps bitmaps in memory by integer id under a byte budget and evicts the oldest-saved ids first.
 * The map holds the bitmaps, the queue holds save order, and the running total is the sum of their
 * byte counts.
 */
package com.zenmeren.cointeractiveviewer.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class MemoryImageCache {

	private HashMap<Integer, Bitmap> bitmapHash = new HashMap<Integer, Bitmap>();
	private Queue<Integer> bitmapIds = new LinkedList<Integer>();
	private long totalBitmapSize = 0;
	private long maxCacheSize = 0;

	/**
	 * Sets max cache size in bytes
	 * @param maxCacheSize
	 */
	public MemoryImageCache(long maxCacheSize) {
		this.maxCacheSize = maxCacheSize;
	}

	/**
	 * Saves a bitmap in the cache.
	 * @param id
	 * @param bitmap
	 */
	public void saveBitmap(Integer id, Bitmap bitmap) {
		totalBitmapSize += bitmap.getByteCount();
		Bitmap oldBitmap = bitmapHash.put(id, bitmap);
		if (oldBitmap != null) {
			totalBitmapSize -= oldBitmap.getByteCount();
			// Saving an existing id moves it to the back of the queue, so it is evicted last.
			bitmapIds.remove(id);
		}
		bitmapIds.add(id);
		// Evicts from the queue head until back under budget, but always keeps at least the newest
		// entry. A single oversize bitmap therefore stays cached. Example: max 100 with A=60 and
		// B=30 cached; saving C=40 gives 130, and only A is evicted, leaving 70.
		while (totalBitmapSize > maxCacheSize && bitmapIds.size() > 1) {
			Integer first = bitmapIds.poll();
			Bitmap removedBitmap = bitmapHash.get(first);
			totalBitmapSize -= removedBitmap.getByteCount();
			bitmapHash.remove(first);
		}
	}

	/**
	 * Retrieves a bitmap from the cache.
	 * @param id
	 * @return Null if it's not present
	 */
	public Bitmap getBitmap(Integer id) {
		return bitmapHash.get(id);
	}

	public long getTotalBitmapsSize() {
		return 0;
	}

	/**
	 * Clears the cache.
	 */
	public void clear() {
		bitmapHash.clear();
		bitmapIds.clear();
		totalBitmapSize = 0;
	}
}
