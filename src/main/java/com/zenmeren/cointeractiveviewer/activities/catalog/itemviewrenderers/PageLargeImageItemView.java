/*
 * Splits a large catalog image into square tiles. Each tile is a PageImageItemView that loads only
 * its cropped region and sits at an absolute position inside this layout. The tiles are built once
 * in the constructor, and showing or disposing this view passes the call to every tile in creation
 * order. Each tile's rectangle in item coordinates is also stored in a map, so
 * getRelativeRectangleForChild can return it for a given child.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviewrenderers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.zenmeren.cointeractiveviewer.customviews.lazy.ICompositeLazyView;
import com.zenmeren.cointeractiveviewer.customviews.lazy.ILazyView;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageImageItem;

import java.util.ArrayList;
import java.util.HashMap;

public class PageLargeImageItemView extends AbsoluteLayout implements ICompositeLazyView {

	private PageImageItem pageImageItem;
	private InteractiveCatalog interactiveCatalog;
	private ArrayList<ILazyView> childrenLazyViews;
	/**
	 * Maps each tile to the same rectangle used for its layout position and size.
	 */
	private HashMap<ILazyView, Rectangle> rectanglesHash = new HashMap<ILazyView, Rectangle>();
	private int tileSize;
	private Rectangle rectangle;
	private boolean shown = false;
	private Rect hitRect;
	private boolean postponeShow;

	public PageLargeImageItemView(Context context, InteractiveCatalog interactiveCatalog, PageImageItem pageImageItem, Rectangle rectangle, int tileSize) {
		super(context);
		this.pageImageItem = pageImageItem;
		this.rectangle = rectangle;
		this.tileSize = tileSize;
		this.childrenLazyViews = new ArrayList<ILazyView>();
		this.interactiveCatalog = interactiveCatalog;

		prepareChildrenLazyViews();
	}

	/**
	 * For example, a 1000x600 source with tileSize 256 and an item 500 wide gives 4 columns, 3
	 * rows and scaleWidth 2.0. Tiles are created column by column, with the rows inner.
	 */
	private void prepareChildrenLazyViews() {
		int originalWidth = pageImageItem.getImageContainer().getOriginalImageWidth();
		int originalHeight = pageImageItem.getImageContainer().getOriginalImageHeight();

		// ceil adds a partial tile for any remainder: 1000/256 = 3.9 gives 4 columns.
		int cols = (int) Math.ceil((float) originalWidth / tileSize);
		int rows = (int) Math.ceil((float) originalHeight / tileSize);

		// Source pixels per item unit, used to map each crop region into item coordinates.
		float scaleWidth = (float) originalWidth / pageImageItem.getWidth().getValue().intValue();
		float scaleHeight = (float) originalHeight / pageImageItem.getHeight().getValue().intValue();

		for (int xx = 0; xx < cols; xx++) {
			for (int yy = 0; yy < rows; yy++) {
				int positionX = xx * tileSize;
				int positionY = yy * tileSize;
				// Each crop reaches 2 source pixels past the next tile's start, so neighbouring
				// tiles overlap slightly after flooring: the first tile is 258 wide and maps to
				// 129 units, while the next starts at 128.
				int wid = tileSize + 2;
				int hei = tileSize + 2;
				int cropWidth = wid;
				int cropHeight = hei;

				int relatedPositionX = (int) Math.floor(positionX / scaleWidth);
				int relatedPositionY = (int) Math.floor(positionY / scaleHeight);

				// The last column is clamped to the image edge: at positionX 768, 768+258 exceeds
				// 1000, so cropWidth becomes 232.
				if (positionX + wid > originalWidth) {
					cropWidth = originalWidth - positionX;
				}

				if (positionY + hei > originalHeight) {
					cropHeight = originalHeight - positionY;
				}

				// floor turns the crop size into whole layout units: 232/2.0 gives 116.
				int relatedWidth = (int) Math.floor(cropWidth / scaleWidth);
				int relatedHeight = (int) Math.floor(cropHeight / scaleHeight);

				Rectangle relatedRectangle = new Rectangle(relatedPositionX, relatedPositionY, relatedWidth, relatedHeight);
				Rectangle cropRectangle = new Rectangle(positionX, positionY, cropWidth, cropHeight);

				PageImageItemView pageImageItemView = new PageImageItemView(getContext(), interactiveCatalog, pageImageItem, relatedRectangle, cropRectangle);
				childrenLazyViews.add(pageImageItemView);
				rectanglesHash.put(pageImageItemView, relatedRectangle);
				// AbsoluteLayout.LayoutParams takes the width and height first, then x and y.
				addView(pageImageItemView, new AbsoluteLayout.LayoutParams(relatedWidth, relatedHeight, relatedPositionX, relatedPositionY));
			}
		}
	}

	@Override
	public void showViewAndViewShown() {
		shown = true;

		for (ILazyView childView : childrenLazyViews) {
			childView.showViewAndViewShown();
		}
	}

	@Override
	public void disposeViewAndViewNotShown() {
		shown = false;

		for (ILazyView childView : childrenLazyViews) {
			childView.disposeViewAndViewNotShown();
		}
	}

	@Override
	public Rect getLazyHitRect() {
		return hitRect;
	}

	@Override
	public void setHitRect(Rectangle rectangle) {
		hitRect = new Rect(rectangle.getX(), rectangle.getY(), rectangle.getX() + rectangle.getWidth(), rectangle.getY() + rectangle.getHeight());
	}

	@Override
	public ArrayList<ILazyView> getChildrenLazyViews() {
		return childrenLazyViews;
	}

	@Override
	public Rectangle getRelativeRectangleForChild(ILazyView childLazyView) {
		return rectanglesHash.get(childLazyView);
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
