/*
 * Touch listener that passes raw finger moves and lifts to subclass hooks. It also feeds the same
 * events to a GestureDetector, which reports single and double taps to two more hooks. The tap
 * hook's result becomes the detector's result.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.touchimagesequence;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class ViewerGestureListener implements View.OnTouchListener {

	private final GestureDetector m_gdt;

	public ViewerGestureListener() {		
		m_gdt = new GestureDetector(new GestureListener());
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		
		// Moves and lifts reach the hooks before the detector sees them, whatever the detector
		// returns afterwards.
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			onMovingAction(event);
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			onUpAction(event);
		}
		
		
		if (!m_gdt.onTouchEvent(event))
			return false;
		return true;
	}



	public abstract void onMovingAction(MotionEvent event);
	
	public abstract void onUpAction(MotionEvent event);


	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		/**
		 * Returning true here makes the detector report ACTION_DOWN as handled, so onTouch returns
		 * true and the view keeps getting the rest of the gesture.
		 */
		@Override
		public boolean onDown(MotionEvent e) {			
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return onSingleTapUpAction(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return onDoubleTapAction(e);
		}

	}

	public abstract boolean onSingleTapUpAction(MotionEvent e);

	public abstract boolean onDoubleTapAction(MotionEvent e);

}
