/*
 * Reads the two image paths of an image button page item. normalPath sets the normal-state
 * container and selectedPath the selected-state container, each resolved relative to the
 * interactive catalog. Any other end tag is passed to the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageImageButtonItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class PageImageButtonItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
    
    protected PageImageButtonItem pageItem;
    
    public PageImageButtonItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
        super(mainParser);
    }
    
    public void setPageItem(PageImageButtonItem pageItem) {
        super.setBasePageItem(pageItem);
        this.pageItem = pageItem;
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("normalPath")) {
            pageItem.setImageNormalContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(text.toString(), interactiveCatalog));
        } else if (localName.equals("selectedPath")) {
            pageItem.setImageSelectedContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(text.toString(), interactiveCatalog));
        } else {
            super.endElement(uri, localName, qName);
        }
        
        // Cleared after every end tag, whether handled here or passed on, so one element's text
        // never runs into the next element's value.
        text.setLength(0);
    }

}
