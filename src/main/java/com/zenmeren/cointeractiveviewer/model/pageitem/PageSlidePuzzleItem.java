/*
 * Stores a sliding-puzzle page item: the image to cut up and how many pieces it splits into across
 * and down. Both counts start at 0 and are not checked here.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;

public class PageSlidePuzzleItem extends BasePageItem {
	private ImageContainer imageContainer;
	private int numHorizontalPieces;
	private int numVerticalPieces;
	

	public ImageContainer getImageContainer() {
		return imageContainer;
	}
	public void setImageContainer(ImageContainer imageContainer) {
		this.imageContainer = imageContainer;
	}
	public int getNumHorizontalPieces() {
		return numHorizontalPieces;
	}
	public void setNumHorizontalPieces(int numHorizontalPieces) {
		this.numHorizontalPieces = numHorizontalPieces;
	}
	public int getNumVerticalPieces() {
		return numVerticalPieces;
	}
	public void setNumVerticalPieces(int numVerticalPieces) {
		this.numVerticalPieces = numVerticalPieces;
	}

}
