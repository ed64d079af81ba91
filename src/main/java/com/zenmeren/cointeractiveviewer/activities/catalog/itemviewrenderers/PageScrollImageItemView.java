/*
 * Wraps a zoomable TouchImageView for a scroll image item. The inner view is created on each show
 * and removed on dispose, so the bitmap is held only while the view is shown. The tap listener is
 * kept in a field so that each newly created TouchImageView receives it.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviewrenderers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenmeren.cointeractiveviewer.customviews.ICOIButtonOnTapListener;
import com.zenmeren.cointeractiveviewer.customviews.TouchImageView;
import com.zenmeren.cointeractiveviewer.customviews.lazy.ILazyView;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageScrollImageItem;

public class PageScrollImageItemView extends RelativeLayout implements ILazyView {

	private TouchImageView touchImageView;
	private PageScrollImageItem pageScrollImageItem;
	private Rectangle rectangle;
	private boolean shown;
	private Rect hitRect;
	private boolean postponeShow;
	private ICOIButtonOnTapListener tapListener;

	public PageScrollImageItemView(Context context, PageScrollImageItem pageScrollImageItem, Rectangle rectangle) {
		super(context);
		this.pageScrollImageItem = pageScrollImageItem;
		this.rectangle = rectangle;
	}

	@Override
	public void showViewAndViewShown() {
		shown = true;

		// A new TouchImageView is built on every show and sized to fill this layout.
		touchImageView = new TouchImageView(getContext(), pageScrollImageItem);
		touchImageView.setImageBitmap(pageScrollImageItem.getImageContainer().getImage());
		if (tapListener != null) {
			touchImageView.setTapListener(tapListener);
		}
        addView(touchImageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void disposeViewAndViewNotShown() {
		shown = false;
		// Removing the child and dropping the reference leaves no image attached until the next
		// show creates a new one.
		removeAllViews();
		touchImageView = null;
	}

	@Override
	public Rect getLazyHitRect() {
		return hitRect;
	}

	@Override
	public void setHitRect(Rectangle rectangle) {
		// Converts position and size into the left, top, right and bottom edges that Rect expects.
		hitRect = new Rect(rectangle.getX(), rectangle.getY(), rectangle.getX() + rectangle.getWidth(), rectangle.getY() + rectangle.getHeight());
	}

	@Override
	public boolean isViewShown() {
		return shown;
	}

	@Override
	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * The listener is stored for later shows, and goes straight to the image view when it exists.
	 */
	public void setTapListener(ICOIButtonOnTapListener tapListener) {
		this.tapListener = tapListener;
		if (touchImageView != null) {
			touchImageView.setTapListener(tapListener);
		}
	}

}
