package com.zenmeren.cointeractiveviewer.customviews.lazy;

import android.graphics.Rect;

import com.zenmeren.cointeractiveviewer.model.Rectangle;

/**
 * 
 * This interface and its behavior should cover most use cases.
 * 
 */
public interface ILazyView {

	/**
	 * Determines whether this view is ready at the moment to be shown.
	 * 
	 * @return True if this view can be shown.
	 */
	boolean isVisible();

	/**
	 * @return True if this view is currently in a shown state.
	 */
	boolean isViewShown();

	/**
	 * Method where the view will be created and added to the view hierarchy if
	 * needed.
	 */
	void showViewAndViewShown();

	/**
	 * Dispose and prepare for another reallocation of the objects.
	 */
	void disposeViewAndViewNotShown();

	/**
	 * Hits are read back as an Android Rect but set from the model Rectangle, so a setter and its
	 * getter use different types.
	 */
	Rect getLazyHitRect();

	void setHitRect(Rectangle rectangle);
}
