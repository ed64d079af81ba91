package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Canvas the user draws on with a finger. Each stroke is a Path drawn with a copy of the paint
 * current when it began, so later colour or width changes leave earlier strokes as they are. The
 * background bitmap, when there is one, is drawn under the strokes.
 */
public class DrawingView extends View {

	private List<Path> paths = new ArrayList<Path>();
	/**
	 * Paint of each path, in the same order as the paths.
	 */
	private List<Paint> pathsPaint = new ArrayList<Paint>();
	private Paint paint = new Paint();
	private Bitmap bitmap;

	private Path currentPath;
	private float lastX;
	private float lastY;

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The list the strokes are added to and drawn from; the caller may share and clear it.
	 */
	public void setPaths(List<Path> paths) {
		this.paths = paths;
		invalidate();
	}

	/**
	 * Paint for the strokes begun from now on.
	 */
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public List<Paint> getPathsPaint() {
		return pathsPaint;
	}

	/**
	 * Bitmap drawn under the strokes; null draws none.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}

		for (int i = 0; i < paths.size(); i++) {
			// A shared list may hold paths this view has no paint for; they take the current one.
			Paint pathPaint = i < pathsPaint.size() ? pathsPaint.get(i) : paint;
			canvas.drawPath(paths.get(i), pathPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				currentPath = new Path();
				currentPath.moveTo(x, y);
				// A dot: the round cap of a zero-length line draws it.
				currentPath.lineTo(x, y);
				paths.add(currentPath);
				pathsPaint.add(new Paint(paint));
				lastX = x;
				lastY = y;
				getParent().requestDisallowInterceptTouchEvent(true);
				break;

			case MotionEvent.ACTION_MOVE:
				if (currentPath != null) {
					// Smooths the stroke through the midpoints of the touch samples.
					currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
					lastX = x;
					lastY = y;
				}
				break;

			case MotionEvent.ACTION_UP:
				if (currentPath != null) {
					currentPath.lineTo(x, y);
					currentPath = null;
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				currentPath = null;
				break;
		}

		invalidate();
		return true;
	}

}
