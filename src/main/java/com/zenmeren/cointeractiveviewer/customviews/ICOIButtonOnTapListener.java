package com.zenmeren.cointeractiveviewer.customviews;

import android.view.MotionEvent;
import android.view.View;

/**
 * This interface is used to notify listeners when a tap is performed over a
 * {@link COIButton COIButton}.
 * 
 */
public interface ICOIButtonOnTapListener {

	/**
	 * This interface method is invoked to notify listeners that an {@link COIButton
	 * COIButton} has been tapped.
	 */
	public void buttonTapped();
	
	/**
	 * This method can be invoked externally to ask the listeners to process a
	 * touch on a view captured by another object
	 * 
	 * @param view
	 *            the associated view from which the motion event has been
	 *            captured
	 * @param event
	 *            the event which has been captured
	 */
	public void onTouch(View view, MotionEvent event);
	
}
