/*
 * Keeps two copies of the zoom state: zoom, panX and panY are the target, and the smooth fields
 * are what dispatchDraw and touch mapping use. Gestures and zoomTo go through setZoomNow, which
 * clamps and sets both copies at once. A double tap sets only the target, and stepAnimation moves
 * the drawn copy towards it one frame at a time. dispatchTouchEvent feeds every event to the
 * detectors and hands it to the children through the inverse content matrix until a pinch or pan
 * takes the gesture over; the children then get a cancel.
 */
package com.zenmeren.cointeractiveviewer.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;

/**
 * AbsoluteLayout whose content can be zoomed with a pinch, and with a double tap when enabled,
 * between the initial zoom and the max zoom. The zoom scales what the children draw (a zoom of 1
 * draws them as laid out) and touches reach the children at the matching content point. While
 * zoomed in, a one-finger drag that no child keeps for itself (requestDisallowInterceptTouchEvent)
 * pans the zoomed content inside the view; the content always covers the view. A double tap animates the zoom smoothly: getZoom() is the zoom aimed at and
 * getSmoothZoom() the one drawn now.
 */
@SuppressWarnings("deprecation")
public class ZoomView extends AbsoluteLayout {

	/**
	 * Share of the remaining distance covered on each animation frame.
	 */
	private static final float SMOOTH_STEP = 0.25f;
	/**
	 * A double tap from the initial zoom aims at twice it, clamped: with initial 1 and max 2 that
	 * is 2, with max 1.5 it is 1.5.
	 */
	private static final float DOUBLE_TAP_ZOOM_FACTOR = 2f;

	/**
	 * Target state; the pan is the view position where content point (0, 0) is drawn.
	 */
	private float zoom = 1f;
	private float panX = 0f;
	private float panY = 0f;
	/**
	 * Drawn state, equal to the target except while an animation runs.
	 */
	private float smoothZoom = 1f;
	private float smoothPanX = 0f;
	private float smoothPanY = 0f;

	private float initialZoom = 1f;
	/**
	 * Upper bound of clampZoom; if set below initialZoom, clampZoom swaps the two bounds.
	 */
	private float maxZoom = 2f;
	private boolean doubleTouchZoomEnabled = true;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector doubleTapDetector;
	/**
	 * Pixels one finger must move from the down point before a pan takes over.
	 */
	private int touchSlop;

	/**
	 * The current gesture zooms or pans; the children no longer get it.
	 */
	private boolean gestureTakenOver;
	/**
	 * A child asked to keep the current gesture (a drawing, a swipe of its own): no pan takes it.
	 */
	private boolean childKeepsGesture;
	/**
	 * Down point, used only to measure the pan threshold.
	 */
	private float downX;
	private float downY;
	/**
	 * Last finger position of a pan, so each move adds only its own delta.
	 */
	private float lastX;
	private float lastY;
	/**
	 * Pinch focus of the previous scale step.
	 */
	private float lastFocusX;
	private float lastFocusY;

	/**
	 * Reused by every draw and touch; getContentMatrix rewrites it before each use.
	 */
	private final Matrix contentMatrix = new Matrix();
	private final Matrix inverseMatrix = new Matrix();

	/**
	 * One animation frame, reposted by stepAnimation until the target is reached.
	 */
	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			stepAnimation();
		}
	};

	public ZoomView(Context context) {
		super(context);
		init();
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				lastFocusX = detector.getFocusX();
				lastFocusY = detector.getFocusY();
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float focusX = detector.getFocusX();
				float focusY = detector.getFocusY();
				// The content point under the previous focus follows the fingers.
				float contentX = (lastFocusX - smoothPanX) / smoothZoom;
				float contentY = (lastFocusY - smoothPanY) / smoothZoom;
				// The scale factor is relative to the previous step, so it multiplies the drawn
				// zoom: smoothZoom 1.5 with factor 1.1 gives 1.65 before clamping.
				float newZoom = clampZoom(smoothZoom * detector.getScaleFactor());
				// The new pan puts the remembered content point under the new focus, so moving
				// both fingers also pans.
				setZoomNow(newZoom, focusX - contentX * newZoom, focusY - contentY * newZoom);
				lastFocusX = focusX;
				lastFocusY = focusY;
				return true;
			}
		});

		doubleTapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Zoomed in goes back to the initial zoom; otherwise zooms in on the tapped point.
				float target = zoom > initialZoom + 0.01f ? initialZoom
						: clampZoom(initialZoom * DOUBLE_TAP_ZOOM_FACTOR);
				// The tapped content point is found with the drawn values and kept under the
				// finger at the target zoom: a tap at x 100 with zoom 1, pan 0 and target 2 gives
				// pan -100. A zoom within 0.01 of initialZoom counts as not zoomed in.
				float contentX = (e.getX() - smoothPanX) / smoothZoom;
				float contentY = (e.getY() - smoothPanY) / smoothZoom;
				animateZoomTo(target, e.getX() - contentX * target, e.getY() - contentY * target);
				return true;
			}
		});
	}

	/**
	 * Zoom aimed at (the one drawn once an animation ends).
	 */
	public float getZoom() {
		return zoom;
	}

	/**
	 * Zoom drawn now, which moves towards getZoom() while an animation runs.
	 */
	public float getSmoothZoom() {
		return smoothZoom;
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	/**
	 * Smallest zoom of the gestures, and the zoom a double tap goes back to.
	 */
	public void setInitialZoom(float initialZoom) {
		this.initialZoom = initialZoom;
	}

	public void setDoubleTouchZoomEnabled(boolean doubleTouchZoomEnabled) {
		this.doubleTouchZoomEnabled = doubleTouchZoomEnabled;
	}

	/**
	 * Zooms at once, around the content point (x, y): that point stays where it is drawn at zoom 1.
	 */
	public void zoomTo(float zoom, float x, float y) {
		// Stops a running animation before both copies are set at once.
		removeCallbacks(animationStep);
		float newZoom = clampZoom(zoom);
		// pan = x - x * zoom keeps (x, y) in place: with x 200 and zoom 2 the pan is -200, so
		// content x 200 is drawn at 200 * 2 - 200 = 200.
		setZoomNow(newZoom, x - x * newZoom, y - y * newZoom);
	}

	private float clampZoom(float value) {
		// Limits the value to the range between initialZoom and maxZoom, whichever is larger; with
		// initial 1 and max 3, 0.5 becomes 1 and 4 becomes 3.
		return Math.max(Math.min(initialZoom, maxZoom), Math.min(value, Math.max(initialZoom, maxZoom)));
	}

	/**
	 * Keeps the zoomed content over the whole view: with width w and zoom z the pan stays between
	 * w - w * z and 0. Before the view has a size the pan is kept as it is.
	 */
	private float clampPan(float pan, float size, float zoomValue) {
		if (size <= 0) {
			return pan;
		}
		float limit = size - size * zoomValue;
		// With width 1000 and zoom 2 the limit is -1000, so a pan of 50 becomes 0 and -1200
		// becomes -1000; below zoom 1 the limit is positive and the range is 0 to limit.
		return Math.max(Math.min(0, limit), Math.min(pan, Math.max(0, limit)));
	}

	private void setZoomNow(float newZoom, float newPanX, float newPanY) {
		zoom = newZoom;
		smoothZoom = newZoom;
		// Before layout the size is 0 and the pan passes through unclamped.
		panX = clampPan(newPanX, getWidth(), newZoom);
		panY = clampPan(newPanY, getHeight(), newZoom);
		smoothPanX = panX;
		smoothPanY = panY;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zoom set before the view had a size is clamped now; a running animation clamps itself.
		if (zoom == smoothZoom) {
			setZoomNow(zoom, panX, panY);
		}
	}

	private void animateZoomTo(float newZoom, float newPanX, float newPanY) {
		// Only the targets change; stepAnimation clamps the pan on each frame with the size it has
		// then.
		zoom = newZoom;
		panX = newPanX;
		panY = newPanY;
		// Removing first keeps a single frame callback pending, even when double taps come
		// quickly.
		removeCallbacks(animationStep);
		ViewCompat.postOnAnimation(this, animationStep);
	}

	private void stepAnimation() {
		float targetPanX = clampPan(panX, getWidth(), zoom);
		float targetPanY = clampPan(panY, getHeight(), zoom);

		// Each frame covers a quarter of what is left: from 1 to 2 the drawn zoom goes 1.25,
		// 1.4375, 1.578 and so on.
		smoothZoom += (zoom - smoothZoom) * SMOOTH_STEP;
		smoothPanX += (targetPanX - smoothPanX) * SMOOTH_STEP;
		smoothPanY += (targetPanY - smoothPanY) * SMOOTH_STEP;

		if (Math.abs(zoom - smoothZoom) < 0.001f && Math.abs(targetPanX - smoothPanX) < 0.5f
				&& Math.abs(targetPanY - smoothPanY) < 0.5f) {
			// Snaps to the target once the zoom is within 0.001 and both pans are within half a
			// pixel, which ends the reposting.
			smoothZoom = zoom;
			smoothPanX = targetPanX;
			smoothPanY = targetPanY;
		} else {
			ViewCompat.postOnAnimation(this, animationStep);
		}
		invalidate();
	}

	/**
	 * Content to view: view = content * smoothZoom + pan.
	 */
	private Matrix getContentMatrix() {
		// Built from the drawn values, so drawing and touch mapping follow the animation frame by
		// frame.
		contentMatrix.setScale(smoothZoom, smoothZoom);
		contentMatrix.postTranslate(smoothPanX, smoothPanY);
		return contentMatrix;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// save and restore keep the matrix to the children; nothing drawn after dispatchDraw is
		// scaled.
		canvas.save();
		canvas.concat(getContentMatrix());
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();

		if (action == MotionEvent.ACTION_DOWN) {
			// Each new gesture starts with the children in charge.
			gestureTakenOver = false;
			childKeepsGesture = false;
			downX = ev.getX();
			downY = ev.getY();
			lastX = downX;
			lastY = downY;
		}

		// The detectors see every event, also those the children handle, so a pinch or double tap
		// is noticed whoever has the first finger.
		scaleDetector.onTouchEvent(ev);
		if (doubleTouchZoomEnabled) {
			doubleTapDetector.onTouchEvent(ev);
		}

		if (!gestureTakenOver) {
			// A second finger always starts a pinch, even when a child asked to keep the gesture.
			boolean startPinch = action == MotionEvent.ACTION_POINTER_DOWN;
			// A pan needs one finger, a drawn zoom above 1.01, no child keeping the gesture, and a
			// move past touchSlop from the down point.
			boolean startPan = action == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1
					&& smoothZoom > 1.01f && !childKeepsGesture
					&& Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop;
			if (startPinch || startPan) {
				gestureTakenOver = true;
				lastX = ev.getX();
				lastY = ev.getY();
				// Taking over ends any animation and makes the drawn state the new target, so the
				// gesture starts from what is on screen.
				removeCallbacks(animationStep);
				setZoomNow(smoothZoom, smoothPanX, smoothPanY);
				// The children get a cancel copy of this event, mapped like the others, so they
				// drop any press they began.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				dispatchToContent(cancel);
				cancel.recycle();
			}
		}

		if (!gestureTakenOver) {
			return dispatchToContent(ev);
		}

		// While the scale detector runs, moves belong to the pinch; otherwise a lone finger pans
		// by its delta from lastX and lastY.
		if (action == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
			setZoomNow(smoothZoom, smoothPanX + ev.getX() - lastX, smoothPanY + ev.getY() - lastY);
			lastX = ev.getX();
			lastY = ev.getY();
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			// The finger left on the screen goes on panning from where it is.
			int remaining = ev.getActionIndex() == 0 ? 1 : 0;
			lastX = ev.getX(remaining);
			lastY = ev.getY(remaining);
		}
		// A gesture that was taken over is always consumed, including ACTION_UP, so children see
		// nothing more until the next down.
		return true;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		// Read by the pan check; reset on each ACTION_DOWN.
		childKeepsGesture = disallowIntercept;
	}

	/**
	 * Passes the event on to the children and to onTouchEvent at the content point under it.
	 */
	private boolean dispatchToContent(MotionEvent ev) {
		Matrix matrix = getContentMatrix();
		// At zoom 1 with no pan the event goes on unchanged, without a copy.
		if (matrix.isIdentity()) {
			return super.dispatchTouchEvent(ev);
		}
		matrix.invert(inverseMatrix);
		// A transformed copy is dispatched and then recycled, so the caller's event keeps view
		// coordinates.
		MotionEvent contentEvent = MotionEvent.obtain(ev);
		contentEvent.transform(inverseMatrix);
		boolean handled = super.dispatchTouchEvent(contentEvent);
		contentEvent.recycle();
		return handled;
	}

}
