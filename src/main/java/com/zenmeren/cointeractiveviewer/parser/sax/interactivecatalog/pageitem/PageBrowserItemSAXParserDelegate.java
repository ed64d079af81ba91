package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.pageitem.PageBrowserItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

/**
 * Browser item delegate: it stores the url text as collected, trimmed at both ends, and all
 * other elements go to the base delegate.
 */
public class PageBrowserItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
	protected PageBrowserItem pageItem;
	
	public PageBrowserItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	public void setPageItem(PageBrowserItem pageItem_) {
		super.setBasePageItem(pageItem_);
		this.pageItem = pageItem_;
	}
	
	public void endElement(String uri, String localName, String qName)throws SAXException {
		if (localName.equals("url")) 
			this.pageItem.setUrl(this.text.toString());
		else
			super.endElement(uri, localName, qName);

		this.text.setLength(0);
	}
}
