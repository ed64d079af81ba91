/*
 * Extends the base page item delegate for ad banner items: it stores the ad unit id and test
 * devices text and passes every other tag to the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.pageitem.PageAdMobBannerItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class PageAdMobBannerItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
	protected PageAdMobBannerItem pageItem;
	
	public PageAdMobBannerItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	public void setPageItem(PageAdMobBannerItem pageItem_) {
		super.setBasePageItem(pageItem_);
		this.pageItem = pageItem_;
	}
	
	public void endElement(String uri, String localName, String qName)throws SAXException {
		// Both values are kept as the trimmed strings collected, empty text included; nothing is
		// parsed.
		if (localName.equals("adUnitID")) 
			this.pageItem.setAdUnitId(this.text.toString());
		else if (localName.equals("testDevices")) 
			this.pageItem.setTestDevices(this.text.toString());
		else
			super.endElement(uri, localName, qName);

		this.text.setLength(0);
	}
}
