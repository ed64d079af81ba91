package com.zenmeren.genericviewflow;

import android.view.View;

/**
 * Indicator that follows a {@link ViewFlow}: the flow tells it when it scrolls and when a new page
 * becomes the current one.
 */
public interface FlowIndicator {

	/**
	 * Called when the indicator is set on a flow, so it can read the flow's adapter and width.
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * The flow scrolled. h is the horizontal scroll over the whole flow, so page n starts at
	 * n * flow width.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);

	/**
	 * The page at position (an adapter index) became the current one.
	 */
	public void onSwitched(View view, int position);

}
