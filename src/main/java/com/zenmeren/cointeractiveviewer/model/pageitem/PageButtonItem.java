/*
 * Page item with no data or behaviour beyond BasePageItem.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

public class PageButtonItem extends BasePageItem {
}
