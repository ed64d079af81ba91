/*
 * Fills a PageGalleryImageItem from its XML. Each path end tag appends one image container,
 * resolved against the interactive catalog, to the item's list. Images therefore keep document
 * order, and a repeated path element adds another image rather than replacing one. Other end tags
 * go to the base delegate, and the text buffer is cleared after every end tag.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageGalleryImageItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class PageGalleryImageItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
    
    protected PageGalleryImageItem pageItem;
    
    public PageGalleryImageItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
        super(mainParser);
    }
    
    public void setPageItem(PageGalleryImageItem pageItem) {
        super.setBasePageItem(pageItem);
        this.pageItem = pageItem;
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("path")) {
            pageItem.getImageContainers().add(ImageContainer.getImageWithRelativePathInInteractiveCatalog(text.toString(), interactiveCatalog));
        } else {
            super.endElement(uri, localName, qName);
        }
        text.setLength(0);
    }
    
}
