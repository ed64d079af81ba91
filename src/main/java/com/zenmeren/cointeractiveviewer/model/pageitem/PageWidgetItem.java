/*
 * Stores which widget a page item shows and its zoom factor, which stays 0 until set.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

public class PageWidgetItem extends BasePageItem {
	
	private String widgetName;
	private float zoom;

	public String getWidgetName() {
		return widgetName;
	}
	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}
	public float getZoom() {
		return zoom;
	}
	public void setZoom(float zoom) {
		this.zoom = zoom;
	}
	
	
}
