/*
 * Callback through which the width dialog reports the chosen stroke width.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.canvas;

public interface IOnStrokeWidthSelected {
	void onStrokeWidthSelected(int strokeWidth);
}
