/*
 * Callback through which a page browser view passes the name of a tapped action-button link.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.browser;

public interface IPageBrowserItemViewLinkListener {
	
	void processActionsForButton(PageBrowserItemView pageBrowserItemView, String linkName);
	
}
