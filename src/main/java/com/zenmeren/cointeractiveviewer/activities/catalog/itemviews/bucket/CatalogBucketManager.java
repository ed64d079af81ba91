/*
 * Implements a paint-bucket tool for catalog pages: a touch is hit-tested against the image item
 * views of the current page container. For a `PageImageItemView`, the touched region of its bitmap
 * is flood-filled with the chosen colour on a copy, which then replaces the view's image. All
 * positions are measured from the container's screen position, which `handleTouch` stores in
 * `locationBase` first. `getViewLocation` and `isPointInsideView` therefore rely on a prior
 * `handleTouch` call.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.bucket;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogViewerActivity;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviewrenderers.PageImageButtonItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviewrenderers.PageImageItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviewrenderers.PageLargeImageItemView;
import com.zenmeren.commons.utils.LogUtils;

public class CatalogBucketManager {

	private CatalogViewerActivity catalogViewerActivity;
	private int currentColor;
	private boolean bucketActive;
	/**
	 * The container's screen position, refreshed on each touch and subtracted by
	 * `getViewLocation`.
	 */
	private int[] locationBase = new int[2];

	public CatalogBucketManager(CatalogViewerActivity catalogViewerActivity) {
		this.catalogViewerActivity = catalogViewerActivity;
	}

	public void startBucketWithColor(int color) {
		currentColor = color;
		bucketActive = true;
	}

	public void stopBucket() {
		bucketActive = false;
		// Clears any touch listener on the root layout, not only one the bucket installed.
		catalogViewerActivity.getRootLayout().setOnTouchListener(null);
	}

	public boolean isBucketActive() {
		return bucketActive;
	}

	public void setBucketActive(boolean bucketActive) {
		this.bucketActive = bucketActive;
	}

	public boolean handleTouch(MotionEvent e) {
		
		boolean actionHandled = false;
		
		// Se obtiene coordenada de la base
		catalogViewerActivity.getCurrentPageContainerView().getLocationOnScreen(locationBase);
		
		// The event coordinates are used as if already relative to the page container.
		View view = getImageViewHits(catalogViewerActivity.getCurrentPageContainerView(), new Point((int)e.getX(), (int)e.getY()));
		
		if (view!=null) {
			// The touch counts as handled for any hit image view, even a large image or button
			// view that is not painted.
			actionHandled = true;
			LogUtils.d("Founded view that hits "+view);
			try {
				if (view instanceof PageImageItemView) {
					
					PageImageItemView pageItemItemView = (PageImageItemView) view;
					
					// A drawable that is not a `BitmapDrawable` throws here and is caught below,
					// so nothing is painted.
					Bitmap bitmap = ((BitmapDrawable)pageItemItemView.getDrawable()).getBitmap();
					// The fill goes into an ARGB_8888 copy, so the view's current bitmap itself is
					// never written.
					Bitmap newBmp = cloneBitmap(bitmap);
					
					// Calculos los ratios
					final float ratioBitmapX = (float) pageItemItemView.getWidth() / (float) bitmap.getWidth();
					final float ratioBitmapY = (float) pageItemItemView.getHeight() / (float) bitmap.getHeight();
					
					AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)pageItemItemView.getLayoutParams();
					
					Point pointView = getViewLocation(pageItemItemView);
					
					int relativeX = Math.round((e.getX() - pointView.x)/ratioBitmapX);
					int relativeY = Math.round((e.getY() - pointView.y)/ratioBitmapY);
					
					// The colour to replace is read from the original bitmap at the mapped point.
					int targetColor = bitmap.getPixel(relativeX, relativeY);
					
					QueueLinearFloodFiller filler = new QueueLinearFloodFiller(newBmp, targetColor, currentColor);
					filler.setTolerance(10);
					filler.floodFill(relativeX, relativeY);
					
					pageItemItemView.setImageBitmap(newBmp);
	            }
			} catch (Exception exception) {
				exception.printStackTrace();
			}
        }
		
		return actionHandled;
	}

	private Bitmap cloneBitmap(Bitmap bitmap) {
		Bitmap newBmp = Bitmap.createBitmap(bitmap.getWidth(), 
				bitmap.getHeight(), 
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(newBmp);
		c.drawBitmap(bitmap, 0, 0, new Paint());
		return newBmp;
	}

	private View getImageViewHits(ViewGroup viewGroupParent, Point pointHits) {

		View foundedView = null;
		
		// The search continues after a match, so the last matching child in index order wins.
		// Nested groups are searched depth-first.
		for (int i = 0; i < viewGroupParent.getChildCount(); i++) {

			View view = viewGroupParent.getChildAt(i);

			if (view instanceof PageImageItemView || view instanceof PageLargeImageItemView || view instanceof PageImageButtonItemView) {

				if (isPointInsideView(pointHits, view)) foundedView = view;
				
			} else if (view instanceof ViewGroup) {
				View aView = getImageViewHits((ViewGroup) view, pointHits);
				if (aView!=null) foundedView = aView;
			}

		}
		
		return foundedView;
		
	}


	public boolean isPointInsideView(Point point, View view) {

		Point pointView = getViewLocation(view);

		// The bounds are strict: a view at x 100 with width 200 contains x from 101 to 299, not
		// its edges.
		return 	(point.x > pointView.x) && (point.x < (pointView.x + view.getWidth())) &&
				(point.y > pointView.y) && (point.y < (pointView.y + view.getHeight()));

	}

	public Point getViewLocation(View view) {

		int[] location = new int[2];

		view.getLocationOnScreen(location);

		// Converts screen coordinates into offsets from the page container.
		return new Point(location[0]-locationBase[0],location[1]-locationBase[1]);
	}

}
