/*
 * Shows a cubic 360-degree panorama built from the six face images of the PagePanoramaItem in its
 * launching intent. onCreate reads that item and loads the panorama. Loading blocks the view while
 * the faces are set, resets it, attaches the panorama, enables accelerometer control, sets the
 * rotation sensitivity to 100 and then unblocks the view. When the GL context is created, a layout
 * with zoom controls is laid over the panorama, and its buttons zoom the camera in and out.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.panorama360;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.pageitem.PagePanoramaItem;
import com.panoramagl.PLCubicPanorama;
import com.panoramagl.PLIPanorama;
import com.panoramagl.PLImage;
import com.panoramagl.PLView;
import com.panoramagl.enumeration.PLCubeFaceOrientation;
import com.panoramagl.utils.PLUtils;

import javax.microedition.khronos.opengles.GL10;

public class Panorama360Activity extends PLView {
	
	private PagePanoramaItem pagePanoramaItem;
	/**
	 * Intent key under which Panorama360ItemView passes the parcelable panorama item.
	 */
	public static String EXTRA_PANORAMA_360_ITEM = "EXTRA_PANORAMA_360_ITEM";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadPanorama reads all six image containers at once, so this extra must be set before
		// the activity is launched.
		this.pagePanoramaItem = (PagePanoramaItem)this.getIntent().getParcelableExtra(Panorama360Activity.EXTRA_PANORAMA_360_ITEM);
		this.loadPanorama();
	}
	
	@Override
	protected void onGLContextCreated(GL10 gl) {
		super.onGLContextCreated(gl);
		
		// Inflated without a parent, then added on top of the panorama with full-screen layout
		// params.
		View mainView = this.getLayoutInflater().inflate(R.layout.activity_panorama_360_layout, null);
		
		this.addContentView(mainView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		// The Zoom actions (ZoomIn, ZoomOut)
		ZoomControls zoomControls = (ZoomControls) mainView
				.findViewById(R.id.zoomControls);
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Zoom In
				getCamera().zoomIn(true);
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Zoom Out
				getCamera().zoomOut(true);
			}
		});

	}
	
	private void loadPanorama(){
		// 1.0 Gets the current GL10 for access to OpenGL ES graphics
		GL10 gl = this.getCurrentGL();
		
		// 1.1 Sets the current view as blocked
		this.setBlocked(true);
		
		// 1.2 Create and set a cubic panorama
		PLCubicPanorama cubicPanorama = new PLCubicPanorama();
		
		// Each face is decoded from its container's file into a bitmap and assigned to the
		// matching cube face, one call per face: front, back, left, right, up and down.
		cubicPanorama.setImage(gl, PLImage.imageWithBitmap(PLUtils.getBitmap(this, this.pagePanoramaItem.getFrontImageContainer().getFile()), false), PLCubeFaceOrientation.PLCubeFaceOrientationFront);
		cubicPanorama.setImage(gl, PLImage.imageWithBitmap(PLUtils.getBitmap(this, this.pagePanoramaItem.getBackImageContainer().getFile()), false), PLCubeFaceOrientation.PLCubeFaceOrientationBack);
		cubicPanorama.setImage(gl, PLImage.imageWithBitmap(PLUtils.getBitmap(this, this.pagePanoramaItem.getLeftImageContainer().getFile()), false), PLCubeFaceOrientation.PLCubeFaceOrientationLeft);
		cubicPanorama.setImage(gl, PLImage.imageWithBitmap(PLUtils.getBitmap(this, this.pagePanoramaItem.getRightImageContainer().getFile()), false), PLCubeFaceOrientation.PLCubeFaceOrientationRight);
		cubicPanorama.setImage(gl, PLImage.imageWithBitmap(PLUtils.getBitmap(this, this.pagePanoramaItem.getTopImageContainer().getFile()), false), PLCubeFaceOrientation.PLCubeFaceOrientationUp);
		cubicPanorama.setImage(gl, PLImage.imageWithBitmap(PLUtils.getBitmap(this, this.pagePanoramaItem.getBottomImageContainer().getFile()), false), PLCubeFaceOrientation.PLCubeFaceOrientationDown);
		PLIPanorama panorama = cubicPanorama;
		
		// 1.3 Reset the view and attach the panorama
		this.reset();
		this.setPanorama(panorama);

		// 1.4 Interact with panorama using the accelerometer
        this.activateAccelerometer();

        // 1.5 Set rotation sensitivity
        this.getCamera().setRotateSensitivity(100f);

		// 1.6 Sets the current view as unblocked
		this.setBlocked(false);
	}

}
