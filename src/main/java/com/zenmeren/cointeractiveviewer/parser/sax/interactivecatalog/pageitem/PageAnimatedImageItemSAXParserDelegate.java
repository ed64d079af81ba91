/*
 * Extends the base page item delegate for animated image items, reading frame paths, looping and
 * step from element text and passing other tags to the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageAnimatedImageItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class PageAnimatedImageItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
	protected PageAnimatedImageItem pageItem;
	
	public PageAnimatedImageItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	public void setPageItem(PageAnimatedImageItem pageItem_) {
		super.setBasePageItem(pageItem_);
		this.pageItem = pageItem_;
	}
	
	public void endElement(String uri, String localName, String qName)throws SAXException {
		// Each path tag appends one image in document order, so the frames build up; a step that
		// is not a valid float throws NumberFormatException.
		if (localName.equals("path")) 
			this.pageItem.getImageContainers().add(ImageContainer.getImageWithRelativePathInInteractiveCatalog(this.text.toString(), interactiveCatalog));
		else if (localName.equals("loop")) 
			this.pageItem.setLoop(Boolean.parseBoolean(this.text.toString()));
		else if (localName.equals("step")) 
			this.pageItem.setStep(Float.parseFloat(this.text.toString()));
		else
			super.endElement(uri, localName, qName);

		this.text.setLength(0);
	}
	
}
