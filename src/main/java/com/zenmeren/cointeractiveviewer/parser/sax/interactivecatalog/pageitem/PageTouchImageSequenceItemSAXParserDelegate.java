/*
 * Reads a touch image sequence page item. Each path end tag appends a frame image to the item's
 * list in document order, loop sets the loop flag, and direction is converted by
 * CatalogParserUtils.parseTouchDirection. Other end tags go to the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageTouchImageSequenceItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import org.xml.sax.SAXException;

public class PageTouchImageSequenceItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
    
    protected PageTouchImageSequenceItem pageItem;
    
    public PageTouchImageSequenceItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
        super(mainParser);
    }
    
    public void setPageItem(PageTouchImageSequenceItem pageItem) {
        super.setBasePageItem(pageItem);
        this.pageItem = pageItem;
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("path")) {
            pageItem.getImageContainers().add(ImageContainer.getImageWithRelativePathInInteractiveCatalog(text.toString(), interactiveCatalog));
        } else if (localName.equals("loop")) {
            // Unlike Boolean.parseBoolean, this test is an exact, case-sensitive match, so only
            // the text true sets the flag; True, or true with surrounding spaces, gives false.
            pageItem.setLoop("true".equals(text.toString()));
        } else if (localName.equals("direction")) {
            pageItem.setDirection(CatalogParserUtils.parseTouchDirection(text.toString()));
        } else {
            super.endElement(uri, localName, qName);
        }
        text.setLength(0);
    }

}
