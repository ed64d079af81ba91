/*
 * Shows one catalog image, or a cropped part of one, as a lazily shown view. The constructors take
 * the image container either from an image button item's normal image or from an image item, and
 * they store the target rectangle, an optional crop rectangle and the catalog.
 * showViewAndViewShown loads the bitmap and disposeViewAndViewNotShown clears it, with shown
 * recording which of the two ran last.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviewrenderers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.zenmeren.cointeractiveviewer.customviews.lazy.ILazyView;
import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogZoomMode;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageImageButtonItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageImageItem;

public class PageImageItemView extends ImageView implements ILazyView {

	private ImageContainer imageContainer;
	private InteractiveCatalog interactiveCatalog;
	private Rect hitRect;
	private Rectangle rectangle;
	private Rectangle cropRectangle;
	private boolean shown = false;
	private boolean postponeShow;

	/**
	 * cropRectangle may be null, which selects the whole-image paths in showViewAndViewShown.
	 */
	public PageImageItemView(Context context, InteractiveCatalog interactiveCatalog, PageImageButtonItem pageImageButtonItem, Rectangle rectangle, Rectangle cropRectangle) {
		super(context);
		setScaleType(ImageView.ScaleType.FIT_XY);
		setPadding(0, 0, 0, 0);
		imageContainer = pageImageButtonItem.getImageNormalContainer();
		this.rectangle = rectangle;
		this.cropRectangle = cropRectangle;
		this.interactiveCatalog = interactiveCatalog;
	}

	public PageImageItemView(Context context, InteractiveCatalog interactiveCatalog, PageImageItem pageImageItem, Rectangle rectangle, Rectangle cropRectangle) {
		super(context);
		setScaleType(ImageView.ScaleType.FIT_XY);
		setPadding(0, 0, 0, 0);
		imageContainer = pageImageItem.getImageContainer();
		this.rectangle = rectangle;
		this.cropRectangle = cropRectangle;
		this.interactiveCatalog = interactiveCatalog;
	}

	/**
	 * With no crop rectangle, the view shows the whole image.
	 */
	public PageImageItemView(Context context, InteractiveCatalog interactiveCatalog, PageImageItem pageImageItem, Rectangle rectangle) {
		this(context, interactiveCatalog, pageImageItem, rectangle, null);
	}

	public PageImageItemView(Context context, InteractiveCatalog interactiveCatalog, PageImageButtonItem pageImageButtonItem, Rectangle rectangle) {
		this(context, interactiveCatalog, pageImageButtonItem, rectangle, null);
	}

	@Override
	public Rect getLazyHitRect() {
		return hitRect;
	}

	@Override
	public void setHitRect(Rectangle rectangle) {
		// Converts position and size into edges, so a rectangle at 0,0 with size 50 by 40 becomes
		// Rect(0, 0, 50, 40).
		hitRect = new Rect(rectangle.getX(), rectangle.getY(), rectangle.getX() + rectangle.getWidth(), rectangle.getY() + rectangle.getHeight());
	}

	@Override
	public void showViewAndViewShown() {
		shown = true;

		// With a crop rectangle, only that region of the source image is loaded and the zoom mode
		// is ignored; tiles created by PageLargeImageItemView take this path.
		if (cropRectangle != null) {
			setImageBitmap(imageContainer.getImagePart(cropRectangle));
		} else {
			// Zoom mode NONE lets the container draw into this view; other modes set the full
			// image.
			if (InteractiveCatalogZoomMode.NONE.equals(interactiveCatalog.getZoomMode())) {
				imageContainer.drawImageScaledForImageView(this, false);
			} else {
				setImageBitmap(imageContainer.getImage());
			}
		}
	}

	@Override
	public void disposeViewAndViewNotShown() {
		shown = false;
		// Clears the bitmap until the next show loads it again.
		setImageBitmap(null);
	}

	@Override
	public boolean isViewShown() {
		return shown;
	}

	@Override
	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

}
