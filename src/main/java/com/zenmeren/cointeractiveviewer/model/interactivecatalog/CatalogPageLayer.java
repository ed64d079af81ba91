/*
 * A layer owns one list made with it, and getItems returns that list itself, so callers add items
 * to it directly.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;

import java.util.ArrayList;

/**
 * One layer of a page for one orientation: its page items in document order, drawn in that order.
 */
public class CatalogPageLayer {
	private ArrayList<BasePageItem> items = new ArrayList<BasePageItem>();

	public ArrayList<BasePageItem> getItems() {
		return items;
	}
}
