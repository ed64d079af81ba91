/*
 * Holds one image for a panorama page item and works out the box it takes on the page.
 * calculateLayoutForContainer reads the image's declared width and height from the ImageContainer.
 * It returns them as they are, or hands them to the base class layout when layout values exist.
 * contentWidth and contentHeight are only stored and returned here.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import android.view.View;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.LayoutNumericValueWrapper;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;

public class PagePanoramaImageItem extends BasePageItem {
	private ImageContainer imageContainer;
	private LayoutNumericValueWrapper contentWidth;
	private LayoutNumericValueWrapper contentHeight;

	public ImageContainer getImageContainer() {
		return imageContainer;
	}
	public void setImageContainer(ImageContainer imageContainer) {
		this.imageContainer = imageContainer;
	}
	/**
	 * Without layout values the result is a rectangle at (0,0) with the container's declared size,
	 * so 800x600 gives (0,0,800,600) and the view argument goes unused.
	 */
	public Rectangle calculateLayoutForContainer(final View container) {
		//if there are no layout values, return the original content size
		if(!hasLayoutValues()){
			return new Rectangle(0, 0, imageContainer.getWidth(), imageContainer.getHeight());
		}
		return super.calculateLayoutForContainer(container, new Size(imageContainer.getWidth(), imageContainer.getHeight()));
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
	


}
