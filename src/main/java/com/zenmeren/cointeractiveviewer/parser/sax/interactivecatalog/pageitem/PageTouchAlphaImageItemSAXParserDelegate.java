/*
 * Sets the image of a touch alpha image page item from its path element, resolving the collected
 * text against the interactive catalog; a later path element replaces an earlier one. Other end
 * tags are passed to the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageTouchAlphaImageItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class PageTouchAlphaImageItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
    
    protected PageTouchAlphaImageItem pageItem;
    
    public PageTouchAlphaImageItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
        super(mainParser);
    }
    
    public void setPageItem(PageTouchAlphaImageItem pageItem) {
        super.setBasePageItem(pageItem);
        this.pageItem = pageItem;
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("path")) {
            pageItem.setImageContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(text.toString(), interactiveCatalog));
        } else {
            super.endElement(uri, localName, qName);
        }
        // Emptied after every end tag so the next element's text starts empty.
        text.setLength(0);
    }

}
