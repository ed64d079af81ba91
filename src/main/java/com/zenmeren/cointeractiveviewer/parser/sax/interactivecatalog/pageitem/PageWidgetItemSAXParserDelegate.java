/*
 * Fills a PageWidgetItem during SAX parsing. The widgetName text is stored as read, and every
 * other closing element goes to the inherited page-item handling. setPageItem gives the base class
 * and this class the same item and must be called before any element closes.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.pageitem.PageWidgetItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class PageWidgetItemSAXParserDelegate extends
		BasicInteractiveCatalogSAXParserPageItemDelegate {

	protected PageWidgetItem pageItem;

	public PageWidgetItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setPageItem(PageWidgetItem pageItem) {
		super.setBasePageItem(pageItem);
		this.pageItem = pageItem;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("widgetName")) {
			this.pageItem.setWidgetName(this.text.toString());
		} else {
			super.endElement(uri, localName, qName);
		}
		// Also runs after the widgetName branch, which does not go through the base class.
		this.text.setLength(0); // Clear the text
	}

}
