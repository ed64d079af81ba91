/*
 * Stand-in for the PanoramaGL renderer's PLView (an Activity drawing a panorama with OpenGL): it
 * shows the six faces of a cubic panorama flat, as a cube net of ImageViews built in code
 * (Up above Front, Left Front Right Back in a row, Down below Front), and makes no GL context.
 * onGLContextCreated is called once, with a null GL10, after the view is up. There is no touch or
 * sensor rotation: blocking and the accelerometer have nothing to act on.
 */
package com.panoramagl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.panoramagl.enumeration.PLCubeFaceOrientation;

import java.util.EnumMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Activity showing a panorama's faces as a cube net.
 */
public class PLView extends Activity {

	/**
	 * Face shown in each cell of the 3x4 net, row by row; null cells stay empty.
	 */
	private static final PLCubeFaceOrientation[][] NET = {
			{ null, PLCubeFaceOrientation.PLCubeFaceOrientationUp, null, null },
			{ PLCubeFaceOrientation.PLCubeFaceOrientationLeft, PLCubeFaceOrientation.PLCubeFaceOrientationFront,
					PLCubeFaceOrientation.PLCubeFaceOrientationRight, PLCubeFaceOrientation.PLCubeFaceOrientationBack },
			{ null, PLCubeFaceOrientation.PLCubeFaceOrientationDown, null, null } };

	private Map<PLCubeFaceOrientation, ImageView> faceViews = new EnumMap<PLCubeFaceOrientation, ImageView>(PLCubeFaceOrientation.class);
	private PLCamera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout net = new LinearLayout(this);
		net.setOrientation(LinearLayout.VERTICAL);
		for (PLCubeFaceOrientation[] rowFaces : NET) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (PLCubeFaceOrientation face : rowFaces) {
				View cell;
				if (face != null) {
					ImageView faceView = new ImageView(this);
					faceView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					faceViews.put(face, faceView);
					cell = faceView;
				}
				else {
					cell = new View(this);
				}
				row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
			}
			net.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		root.addView(net, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);

		camera = new PLCamera(net);

		root.post(new Runnable() {
			@Override
			public void run() {
				onGLContextCreated(getCurrentGL());
			}
		});
	}

	/**
	 * Called once after the view is up, with a null GL10: there is no GL context.
	 */
	protected void onGLContextCreated(GL10 gl) {
	}

	/**
	 * Null: the stand-in makes no GL context.
	 */
	public GL10 getCurrentGL() {
		return null;
	}

	public PLCamera getCamera() {
		return camera;
	}

	/**
	 * Nothing to block: the stand-in takes no touch or sensor input.
	 */
	public void setBlocked(boolean blocked) {
	}

	/**
	 * Nothing to start: the stand-in does not rotate with the device.
	 */
	public void activateAccelerometer() {
	}

	/**
	 * Clears the faces shown and sets the zoom back to 1x.
	 */
	public void reset() {
		setPanorama(null);
		camera.reset();
	}

	/**
	 * Shows the faces of a cubic panorama; null, or any other panorama, shows none.
	 */
	public void setPanorama(PLIPanorama panorama) {
		for (Map.Entry<PLCubeFaceOrientation, ImageView> entry : faceViews.entrySet()) {
			Bitmap bitmap = null;
			if (panorama instanceof PLCubicPanorama) {
				PLImage image = ((PLCubicPanorama) panorama).getImage(entry.getKey());
				bitmap = image != null ? image.getBitmap() : null;
			}
			entry.getValue().setImageBitmap(bitmap);
		}
	}

}
