/*
 * Builds a zoom-scaled camera preview box for a catalog page item. The constructor reads the
 * item's width and height and multiplies each by the current zoom of ZoomableAbsoluteLayout. It
 * sizes a FrameLayout with the results, pins it to this layout's left edge and centres it
 * vertically. A CameraPreview is then added to fill that frame, so the preview takes on the item's
 * scaled size. The zoom is read only here, at construction.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.cameraalpha;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenmeren.cointeractiveviewer.activities.catalog.ZoomableAbsoluteLayout;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCameraAlphaImageItem;
import com.zenmeren.commons.utils.DimensionUtils;

public class PageCameraAlphaImageItemView extends RelativeLayout {

	private Activity activity;
	private PageCameraAlphaImageItem pageCameraAlphaImageItem;
	private RelativeLayout rootContainerView;

	private CameraPreview mPreview;

	private FrameLayout mFrameContainer;



	public PageCameraAlphaImageItemView ( Activity activity, PageCameraAlphaImageItem pageCameraAlphaImageItem, RelativeLayout rootContainerView ) {

		super( activity );

		this.activity = activity;

		this.pageCameraAlphaImageItem = pageCameraAlphaImageItem;
		this.rootContainerView = rootContainerView;

		// Example: a width of 300 at zoom 1.5 gives 450.0, which rounds to 450, and the int cast
		// below keeps it whole. Only the integer part of the item value is scaled, so 300.7 counts
		// as 300.
		float width = Math.round( pageCameraAlphaImageItem.getWidth().getValue()
		                                                               .intValue() * ZoomableAbsoluteLayout.getCurrentZoom() );
		float height = Math.round( pageCameraAlphaImageItem.getHeight().getValue()
		                                                               .intValue() * ZoomableAbsoluteLayout.getCurrentZoom() );

		// Create container FrameLayout
		mFrameContainer = new FrameLayout( activity );

		// Both scaled sizes pass through DimensionUtils.getPixelsFromDPI with this activity before
		// they set the frame's width and height.
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams( DimensionUtils.getPixelsFromDPI(
				activity, ( (int) width ) ), DimensionUtils.getPixelsFromDPI( activity, ( (int) height ) ) );

		lp1.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
		lp1.addRule( RelativeLayout.CENTER_VERTICAL );

		lp1.leftMargin = DimensionUtils.getPixelsFromDPI( activity, ( 0 ) );

		mFrameContainer.setBackgroundColor( Color.RED );

		addView( mFrameContainer, lp1 );

		// Create the camera preview view
		mPreview = new CameraPreview( activity, 0, CameraPreview.LayoutMode.NoBlank );

		// The preview fills the frame, so the frame's size alone decides the preview's size. Index
		// 0 puts it first in the frame's child order, beneath any later child.
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
		lp2.gravity = Gravity.CENTER;

		// Add preview view to FrameLayout
		mFrameContainer.addView( mPreview, 0, lp2 );
	}
}
