/*
 * The flow pushes two inputs, both followed by a redraw: onScrolled sets a fractional position
 * from the scroll offset, and onSwitched sets the page index. onMeasure asks for just the width
 * and height of the dots. It records the page count it sized for, so onSwitched can request a new
 * layout when the adapter count changes.
 */
package com.zenmeren.genericviewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page of a {@link ViewFlow}, centred in the view. The dot of the current
 * page is drawn highlighted and slides between dots while the flow scrolls.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	/**
	 * Opaque white marks the current page and half-transparent white the rest.
	 */
	private static final int ACTIVE_COLOR = 0xFFFFFFFF;
	private static final int INACTIVE_COLOR = 0x80FFFFFF;
	private static final float RADIUS_DP = 4f;
	private static final float SPACING_DP = 6f;

	private ViewFlow viewFlow;
	private Paint activePaint;
	private Paint inactivePaint;
	private float radius;
	private float spacing;
	/**
	 * Current page, with a fraction while the flow is between two pages.
	 */
	private float position;
	/**
	 * -1 matches no page count, so the first onSwitched always requests a layout.
	 */
	private int measuredCount = -1;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		float density = getResources().getDisplayMetrics().density;
		radius = RADIUS_DP * density;
		// Sizes scale with density: at density 2 a dot has a radius of 8 px and gaps of 12 px.
		spacing = SPACING_DP * density;

		activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(ACTIVE_COLOR);

		inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		inactivePaint.setStyle(Paint.Style.FILL);
		inactivePaint.setColor(INACTIVE_COLOR);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		position = view.getSelectedItemPosition();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		if (viewFlow != null && viewFlow.getWidth() > 0) {
			// h spans the whole flow, so h = 1.5 × flow width gives 1.5, and the dot sits midway
			// between dots 1 and 2.
			position = h / (float) viewFlow.getWidth();
			invalidate();
		}
	}

	@Override
	public void onSwitched(View view, int position) {
		this.position = position;
		// The page count may have changed with the adapter, and the wrapped width with it.
		if (getCount() != measuredCount) {
			requestLayout();
		}
		invalidate();
	}

	private int getCount() {
		return viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
	}

	private float getDotsWidth(int count) {
		// Three pages at density 2 need 3 × 16 + 2 × 12 = 72 px.
		return count == 0 ? 0 : count * 2 * radius + (count - 1) * spacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredCount = getCount();
		int desiredWidth = (int) Math.ceil(getDotsWidth(measuredCount)) + getPaddingLeft() + getPaddingRight();
		int desiredHeight = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int count = getCount();
		if (count == 0) {
			return;
		}

		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The row is centred in the padded area, and the first centre is one radius in from the
		// row's left edge.
		float firstCenterX = getPaddingLeft() + (contentWidth - getDotsWidth(count)) / 2f + radius;
		float centerY = getPaddingTop() + contentHeight / 2f;
		float step = 2 * radius + spacing;

		for (int i = 0; i < count; i++) {
			canvas.drawCircle(firstCenterX + i * step, centerY, radius, inactivePaint);
		}

		// The position is clamped, so overscroll or a stale position never draws the dot past
		// either end of the row.
		float activePosition = Math.max(0, Math.min(position, count - 1));
		canvas.drawCircle(firstCenterX + activePosition * step, centerY, radius, activePaint);
	}

}
