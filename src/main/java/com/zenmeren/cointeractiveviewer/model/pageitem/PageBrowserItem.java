/*
 * Model of an embedded web page item: it holds only the address to load and overrides two display
 * flags of BasePageItem, turning zoom on and fitting to the item's width off.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

/**
 * A web page shown inside the page, loaded from url.
 */
public class PageBrowserItem extends BasePageItem {
	/**
	 * Null until setUrl is called.
	 */
	private String url;

	/**
	 * An outside page may be zoomed by the reader, unlike a web zip, which is laid out for the
	 * page.
	 */
	public boolean allowZoom(){return true;}

	/**
	 * Never scaled to the item's width: the page's own viewport decides, as no element of the
	 * catalog sets it.
	 */
	public boolean isAutoAdaptSize() {
		return false;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
