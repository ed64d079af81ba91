package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.cameraalpha;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeren.commons.utils.LogUtils;

import java.util.List;

/**
 * Live preview of a device camera. The camera is opened when the surface is created and released
 * when it is destroyed. The preview is turned to match the display rotation, and the view resizes
 * itself inside its parent to keep the preview's proportions: FitToParent fits it inside the
 * parent (bars may be left), NoBlank covers the whole parent (the overflow is cropped by the
 * parent). A camera that cannot be opened leaves the view empty and is only logged.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	public enum LayoutMode {
		FitToParent, NoBlank
	}

	private Activity activity;
	private int cameraId;
	private LayoutMode layoutMode;

	private Camera camera;
	private Camera.Size previewSize;

	public CameraPreview(Activity activity, int cameraId, LayoutMode layoutMode) {
		super(activity);
		this.activity = activity;
		this.cameraId = cameraId;
		this.layoutMode = layoutMode;

		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open(cameraId);
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			LogUtils.e(e);
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) {
			return;
		}

		try {
			camera.stopPreview();

			int displayOrientation = getCameraDisplayOrientation();
			camera.setDisplayOrientation(displayOrientation);
			boolean rotated = displayOrientation == 90 || displayOrientation == 270;

			View parent = (View) getParent();
			int parentWidth = parent != null && parent.getWidth() > 0 ? parent.getWidth() : width;
			int parentHeight = parent != null && parent.getHeight() > 0 ? parent.getHeight() : height;

			Camera.Parameters parameters = camera.getParameters();
			// Camera sizes are in the sensor's orientation, turned by the display orientation.
			previewSize = choosePreviewSize(parameters.getSupportedPreviewSizes(),
					rotated ? parentHeight : parentWidth, rotated ? parentWidth : parentHeight);
			if (previewSize != null) {
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				camera.setParameters(parameters);

				if (resizeToPreview(parentWidth, parentHeight, rotated, width, height)) {
					// The surface changes size, and this runs again with the new one.
					return;
				}
			}

			camera.startPreview();
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
				LogUtils.e(e);
			}
			camera.release();
			camera = null;
		}
	}

	/**
	 * Degrees the preview is turned so it looks upright on the display, for the camera's facing
	 * and mounting and the display rotation.
	 */
	private int getCameraDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera's preview is mirrored.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * The size whose proportions are closest to the area's; among those, the largest.
	 */
	private Camera.Size choosePreviewSize(List<Camera.Size> sizes, int areaWidth, int areaHeight) {
		if (sizes == null || sizes.isEmpty() || areaWidth <= 0 || areaHeight <= 0) {
			return null;
		}

		double targetRatio = (double) areaWidth / areaHeight;
		double bestDifference = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			bestDifference = Math.min(bestDifference, Math.abs((double) size.width / size.height - targetRatio));
		}

		Camera.Size best = null;
		for (Camera.Size size : sizes) {
			double difference = Math.abs((double) size.width / size.height - targetRatio);
			if (difference <= bestDifference + 0.01
					&& (best == null || size.width * size.height > best.width * best.height)) {
				best = size;
			}
		}
		return best;
	}

	/**
	 * Gives the view the preview's proportions, scaled to fit (FitToParent) or to cover (NoBlank)
	 * the parent. Returns true when the size changes.
	 */
	private boolean resizeToPreview(int parentWidth, int parentHeight, boolean rotated, int width, int height) {
		float previewWidth = rotated ? previewSize.height : previewSize.width;
		float previewHeight = rotated ? previewSize.width : previewSize.height;

		float widthScale = parentWidth / previewWidth;
		float heightScale = parentHeight / previewHeight;
		float scale = layoutMode == LayoutMode.NoBlank ? Math.max(widthScale, heightScale)
				: Math.min(widthScale, heightScale);

		int newWidth = Math.round(previewWidth * scale);
		int newHeight = Math.round(previewHeight * scale);
		if (newWidth == width && newHeight == height) {
			return false;
		}

		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			return false;
		}
		params.width = newWidth;
		params.height = newHeight;
		setLayoutParams(params);
		return true;
	}

}
