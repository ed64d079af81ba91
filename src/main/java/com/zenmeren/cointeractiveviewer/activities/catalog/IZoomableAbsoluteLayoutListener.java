/*
 * Callbacks a zoomable layout sends its listener for swipes in four directions and for tap-ups.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog;

import android.view.MotionEvent;

public interface IZoomableAbsoluteLayoutListener {
	
	public void onLeftToRight();
	public void onRightToLeft();
	public void onBottomToTop();
	public void onTopToBottom();
	public boolean onTapUp(MotionEvent e);
	
}
