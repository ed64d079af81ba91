/*
 * Extends the base page item delegate for camera alpha image items: a path tag sets the single
 * image, resolved relative to the catalog, and every other tag goes to the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCameraAlphaImageItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class PageCameraAlphaImageItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
	protected PageCameraAlphaImageItem pageItem;
	
	public PageCameraAlphaImageItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	public void setPageItem(PageCameraAlphaImageItem pageItem_) {
		super.setBasePageItem(pageItem_);
		this.pageItem = pageItem_;
	}
	
	public void endElement(String uri, String localName, String qName)throws SAXException {
		// A second path tag replaces the first image rather than adding another.
		if (localName.equals("path")) 
			this.pageItem.setImageContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(this.text.toString(), interactiveCatalog));
		else
			super.endElement(uri, localName, qName);

		this.text.setLength(0);
	}
}
