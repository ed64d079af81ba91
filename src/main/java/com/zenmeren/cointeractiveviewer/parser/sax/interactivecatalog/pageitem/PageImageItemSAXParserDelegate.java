/*
 * Sets the single image of an image page item from its path element, resolved against the
 * interactive catalog; a second path element replaces the first. All other elements are handled by
 * the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageImageItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class PageImageItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
    
    protected PageImageItem pageItem;
    
    public PageImageItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
        super(mainParser);
    }
    
    /**
     * Calls the inherited setter so the base delegate and this class share one item; without it,
     * pageItem is null when endElement runs.
     */
    public void setPageItem(PageImageItem pageItem) {
        setBasePageItem(pageItem);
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
        text.setLength(0);
    }

}
