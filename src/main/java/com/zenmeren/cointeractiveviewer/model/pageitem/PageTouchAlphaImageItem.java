/*
 * Holds the image and content size for a touch-driven alpha image page item and computes its two
 * layout boxes. The container box is sized from the decoded Bitmap and keeps its raw size when the
 * page gives no layout values. The content box comes straight from contentWidth and contentHeight.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import android.view.View;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.LayoutNumericValueWrapper;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;

public class PageTouchAlphaImageItem extends BasePageItem {
	
	private ImageContainer imageContainer;
	
	/**
	 * contentWidth and contentHeight must be set first, so with values 300 and 200 the result is
	 * (0,0,300,200).
	 */
	public Rectangle calculateLayoutForContent(final View container) {
		return new Rectangle(0, 0, contentWidth.getValue(), contentHeight.getValue());
	}

	private LayoutNumericValueWrapper contentWidth;
	private LayoutNumericValueWrapper contentHeight;

	public ImageContainer getImageContainer() {
		return imageContainer;
	}

	public void setImageContainer(ImageContainer imageContainer) {
		this.imageContainer = imageContainer;
	}

	public LayoutNumericValueWrapper getContentWidth() {
		return contentWidth;
	}

	public void setContentWidth(LayoutNumericValueWrapper contentWidth) {
		this.contentWidth = contentWidth;
	}

	public LayoutNumericValueWrapper getContentHeight() {
		return contentHeight;
	}

	public void setContentHeight(LayoutNumericValueWrapper contentHeight) {
		this.contentHeight = contentHeight;
	}
	@Override
	public Rectangle calculateLayoutForContainer(final View container) {
		//if there are no layout values, return the original content size
		if(!hasLayoutValues()){
			// getImage() is called for each dimension, so the Bitmap must already be available in
			// the container.
			return new Rectangle(0, 0, imageContainer.getImage().getWidth(), imageContainer.getImage().getHeight());
		}
		return super.calculateLayoutForContainer(container, new Size(imageContainer.getImage().getWidth(), imageContainer.getImage().getHeight()));
	}
}
