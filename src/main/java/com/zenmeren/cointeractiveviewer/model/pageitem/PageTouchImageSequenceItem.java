/*
 * Holds an ordered list of images stepped through by touch, the gesture direction and whether the
 * sequence wraps around. The layout size comes from the first image alone.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import android.view.View;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.TouchDirection;

import java.util.ArrayList;

public class PageTouchImageSequenceItem extends BasePageItem {
	private ArrayList<ImageContainer> imageContainers = new ArrayList<ImageContainer>();
	private boolean loop;
	private TouchDirection direction = TouchDirection.LEFT_TO_RIGHT;
	
	public Rectangle calculateLayoutForContainer(final View container) {
		Rectangle r = null;
		// An empty sequence has nothing to size, so callers receive null instead of a rectangle.
		if(imageContainers.size() == 0) return null;
		
		ImageContainer container0 = imageContainers.get(0);
		
		Size imageSizeTransform;
		// Declared width and height are used only when both are present. If either is null, the
		// container's own size is used, so a declared width of 640 with no height falls back to
		// getSize().
		if(container0.getWidth() != null && container0.getHeight() != null){
			imageSizeTransform = new Size(container0.getWidth(), container0.getHeight());
		}else{
			imageSizeTransform = container0.getSize();
		}
		if(!hasLayoutValues()){
			return new Rectangle(0, 0, imageSizeTransform.getWidth(), imageSizeTransform.getHeight());
		}
		r = super.calculateLayoutForContainer(container, new Size(imageSizeTransform.getWidth(), imageSizeTransform.getHeight()));
	
		return r;
	}
	
	public ArrayList<ImageContainer> getImageContainers() {
		return imageContainers;
	}
	public void setImageContainers(ArrayList<ImageContainer> imageContainers) {
		this.imageContainers = imageContainers;
	}
	public boolean isLoop() {
		return loop;
	}
	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public TouchDirection getDirection() {
		return direction;
	}

	public void setDirection(TouchDirection direction) {
		this.direction = direction;
	}

	
}
