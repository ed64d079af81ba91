/*
 * Shows a gallery page item's images as a swipeable flow, filled by GalleryImageItemViewAdapter,
 * and reports touches to an optional tap listener. Drags are forwarded only while the flow is
 * already at its first or last image, so the listener can react to swipes beyond the ends. Once
 * the flow itself scrolls, the closing ACTION_UP is held back so the swipe is not taken as a tap.
 * The base ViewFlow still receives every event.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.gallery;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.zenmeren.cointeractiveviewer.customviews.ICOIButtonOnTapListener;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageGalleryImageItem;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.genericviewflow.ViewFlow;

public class GalleryImageItemView extends ViewFlow {

	private PageGalleryImageItem galleryImageItem;
	private ICOIButtonOnTapListener tapListener;
	/**
	 * Cleared on each ACTION_DOWN and set whenever the flow can still scroll in the drag
	 * direction; decides whether ACTION_UP reaches the listener.
	 */
	private boolean cancelPropagationActionUp = true;

	public GalleryImageItemView(Context context,
			PageGalleryImageItem galleryImageItem) {
		super(context);
		this.galleryImageItem = galleryImageItem;

		GalleryImageItemViewAdapter viewAdapter = new GalleryImageItemViewAdapter(
				context, galleryImageItem);
		this.setAdapter(viewAdapter);
		viewAdapter.notifyDataSetChanged();

	}

	public void setTapListener(ICOIButtonOnTapListener listener) {
		this.tapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Without a listener, events go straight to ViewFlow.
		if (this.tapListener != null) {

			int action = event.getAction();

			float x = event.getX();

			if (action == MotionEvent.ACTION_DOWN)
				cancelPropagationActionUp = false;

			LogUtils.d("Last motion X " + this.mLastMotionX + " x: " + x);

			if (action == MotionEvent.ACTION_MOVE) {
				// mLastMotionX is the base class's previous touch X, so a negative delta means the
				// finger moved right, toward earlier images; for example, last 200 and now 230
				// gives -30.
				int deltaX = (int) (this.mLastMotionX - x);

				int scrollX = this.getScrollX();

				if (deltaX < 0) {

					// A scroll of 0 or less means the first image is showing, so a copy of the
					// drag goes to the listener, but only while this view is visible.
					if (scrollX <= 0) {
						MotionEvent ev = MotionEvent.obtain(event);
						if (this.getVisibility() == View.VISIBLE)
							this.tapListener.onTouch(this, ev);
					} else
						cancelPropagationActionUp = true;

				} else if (deltaX > 0) {

					// Counts the pixels of the last laid-out child still off screen to the right;
					// zero or less means the end of the flow is reached.
					View currentView = this.getChildAt(this.getChildCount() - 1);
					int numPixelsLeft = currentView.getRight() - scrollX
							- this.getWidth();
					if (numPixelsLeft <= 0) {
						MotionEvent ev = MotionEvent.obtain(event);
						this.tapListener.onTouch(this, ev);
					} else
						cancelPropagationActionUp = true;

				}else
					this.tapListener.onTouch(this, event);

			} else if (action == MotionEvent.ACTION_UP) {
				if (!cancelPropagationActionUp)
					this.tapListener.onTouch(this, event);
			} else {
				this.tapListener.onTouch(this, event);
			}

		}

		return super.onTouchEvent(event);
	}

}
