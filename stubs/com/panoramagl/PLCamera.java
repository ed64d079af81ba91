/*
 * Stand-in for the PanoramaGL renderer's camera: zooming scales the stand-in PLView's flat face
 * layout; there is no rotation, so the rotate sensitivity is not used.
 */
package com.panoramagl;

import android.view.View;

/**
 * Zooms the view of the faces in and out, between 1x and 4x in steps of 1.25x.
 */
public class PLCamera {

	private static final float ZOOM_STEP = 1.25f;
	private static final float MAX_ZOOM = 4f;

	private View target;
	private float zoom = 1f;

	PLCamera(View target) {
		this.target = target;
	}

	public void zoomIn(boolean animated) {
		setZoom(Math.min(zoom * ZOOM_STEP, MAX_ZOOM), animated);
	}

	public void zoomOut(boolean animated) {
		setZoom(Math.max(zoom / ZOOM_STEP, 1f), animated);
	}

	/**
	 * Not used: the stand-in does not rotate.
	 */
	public void setRotateSensitivity(float rotateSensitivity) {
	}

	void reset() {
		setZoom(1f, false);
	}

	private void setZoom(float zoom, boolean animated) {
		this.zoom = zoom;
		if (animated) {
			target.animate().scaleX(zoom).scaleY(zoom);
		}
		else {
			target.animate().cancel();
			target.setScaleX(zoom);
			target.setScaleY(zoom);
		}
	}

}
