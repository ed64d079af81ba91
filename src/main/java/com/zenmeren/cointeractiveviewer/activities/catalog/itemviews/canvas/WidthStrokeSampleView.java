/*
 * Swatch showing how thick a stroke will be. It reports a fixed 200 by 200 pixel size whatever the
 * parent's measure specs are. It draws one filled circle whose diameter equals the paint's stroke
 * width, centred at half those sizes. updateStrokeWidth changes the width and invalidates the view
 * so the circle is redrawn.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class WidthStrokeSampleView extends View {

	private static final int DEFAULT_STROKE_WIDTH = 5;

	/**
	 * These values are the view's measured width and height, not a centre point; onDraw halves
	 * them to find the centre.
	 */
	private int CENTER_X 	= 200;
	private int CENTER_Y 	= 200;

	private Context mContext;

	private Canvas mCanvas;
	private Paint mCenterPaint;
	private int mColor;

	private DisplayMetrics dm;


	public WidthStrokeSampleView(Context context) {
		super(context);
		initView(context);
	}

	public WidthStrokeSampleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WidthStrokeSampleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		dm = context.getResources().getDisplayMetrics();

		mCanvas = new Canvas();

		mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaint.setStyle(Paint.Style.FILL);
		mCenterPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
	}

	public void setPaintColor( int color ) {
		this.mColor = color;
		mCenterPaint.setColor( this.mColor );
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(CENTER_X, CENTER_Y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate(CENTER_X/2, CENTER_Y/2);
		// Example: a width of 20 draws a circle of radius 10 at (100, 100). With FILL style the
		// stroke width only sets the circle's size.
		canvas.drawCircle(0, 0, mCenterPaint.getStrokeWidth()/2, mCenterPaint);

	}

	public void updateStrokeWidth(float fWidth) {
		mCenterPaint.setStrokeWidth( fWidth );
		invalidate();
	}
}
