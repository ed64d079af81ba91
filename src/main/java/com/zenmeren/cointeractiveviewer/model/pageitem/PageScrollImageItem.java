/*
 * Describes a scrollable image page item: the box it takes on the page, the larger content area it
 * scrolls over, and whether bars show. The container box is sized from the decoded Bitmap. The
 * content box comes from contentWidth and contentHeight. getSourceImageSize uses the
 * ImageContainer's own size instead of the Bitmap's.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import android.graphics.Bitmap;
import android.view.View;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.LayoutNumericValueWrapper;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;

public class PageScrollImageItem extends BasePageItem {
	private ImageContainer imageContainer;
	private LayoutNumericValueWrapper contentWidth;
	private LayoutNumericValueWrapper contentHeight;
	/**
	 * Defaults to true, so bars are shown unless the setter turns them off.
	 */
	private boolean showBars = true;
	
	public Rectangle calculateLayoutForContainer(final View container) {
		// The Bitmap is fetched first, so both branches below size the box from its pixel width
		// and height, and it must already be loaded in the container.
		Bitmap image = this.imageContainer.getImage();
		//if there are no layout values, return the original content size
		if(!hasLayoutValues()){
			return new Rectangle(0, 0, image.getWidth(), image.getHeight());
		}
		return super.calculateLayoutForContainer(container, new Size(image.getWidth(), image.getHeight()));
	}
	public Rectangle calculateLayoutForContent(final View container) {
		// Both wrappers must be set before this is called, and their values give the scrollable
		// area, so 2000 and 1500 give (0,0,2000,1500).
		return new Rectangle(0, 0, contentWidth.getValue(), contentHeight.getValue());
	}
	public Rectangle getSourceImageSize() {
		final Size srcSize = imageContainer.getSize();
		return new Rectangle(0, 0, srcSize.getWidth(), srcSize.getHeight());
	}
	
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
	public boolean isShowBars() {
		return showBars;
	}
	public void setShowBars(boolean showBars) {
		this.showBars = showBars;
	}
	
	
}
