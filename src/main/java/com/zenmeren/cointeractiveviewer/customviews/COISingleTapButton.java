/*
 * Button that reports taps through a gesture detector. The listener fires only for a confirmed
 * single tap, not for the first tap of a double tap, and only while the button is visible. Every
 * touch event the detector does not consume is also passed to the listener's onTouch. The button
 * always claims the touch stream, so Button's own click handling never runs.
 */
package com.zenmeren.cointeractiveviewer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class COISingleTapButton extends Button {

	private GestureDetector gestureDetector;
	private GestureDetector.SimpleOnGestureListener simpleGestureListener;

	private ICOIButtonOnTapListener tapListener;

	public COISingleTapButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		commonInit();
	}

	public COISingleTapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonInit();

	}

	public COISingleTapButton(Context context) {
		super(context);
		commonInit();
	}

	private void commonInit() {
		simpleGestureListener = new GestureDetector.SimpleOnGestureListener()
		{   		
			@Override
			public boolean onDown(MotionEvent e){
				return false;
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}
			@Override
			public void onLongPress(MotionEvent e) {}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}
			@Override
			public void onShowPress(MotionEvent e) {}
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e){
				if (COISingleTapButton.this.getVisibility() == View.VISIBLE && tapListener!=null){
					tapListener.buttonTapped();
				}
				return true;
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (COISingleTapButton.this.tapListener != null) 
				{					
				}
				return true;
			}
		};

		gestureDetector= new GestureDetector(getContext(), simpleGestureListener);
	}

	public void setTapListener(ICOIButtonOnTapListener listener) {
		this.tapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MotionEvent eventCopy = MotionEvent.obtain(event);
		// onDown returns false, so the detector does not consume the down event, and that event
		// always reaches onTouch. onTouch gets the copy made before the detector ran. Returning
		// true below keeps the rest of the gesture coming to this view.
		boolean retVal = gestureDetector.onTouchEvent(event);
		//Touch listener
		if (!retVal && tapListener != null){
			//We invoke the touch listener manually
			tapListener.onTouch(this, eventCopy);
		}
		return true;
	}


}
