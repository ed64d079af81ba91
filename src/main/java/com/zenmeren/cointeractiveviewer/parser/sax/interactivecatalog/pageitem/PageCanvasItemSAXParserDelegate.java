/*
 * Extends the base page item delegate for canvas items, reading toolbar visibility, default stroke
 * width and default colour from element text and passing other tags to the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.pageitem.PageCanvasItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import org.xml.sax.SAXException;

public class PageCanvasItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
	protected PageCanvasItem pageItem;
	
	public PageCanvasItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
		
		
	}
	
	public void setPageItem(PageCanvasItem pageItem_) {
		super.setBasePageItem(pageItem_);
		this.pageItem = pageItem_;
	}
	
	public void endElement(String uri, String localName, String qName)throws SAXException {
		// Stroke width goes through Integer.parseInt, so text such as 2.5 or an empty value throws
		// NumberFormatException; showToolbar is false for anything but true.
		if (localName.equals("showToolbar")) 
			this.pageItem.setShowToolbar(Boolean.parseBoolean(this.text.toString()));
		else if (localName.equals("defaultStrokeWidth")) 
			this.pageItem.setDefaultStrokeWidth(Integer.parseInt(this.text.toString()));
		else if (localName.equals("defaultColor")) 
			this.pageItem.setDefaultColor(CatalogParserUtils.parseColor(this.text.toString()));
		else
			super.endElement(uri, localName, qName);

		this.text.setLength(0);
	}
}
