/*
 * Fills a panorama image page item. contentWidth and contentHeight are read on their start tags
 * from the element's attributes through CatalogParserUtils.parseLayoutNumericValue. The image path
 * is read on the end tag from the collected text and resolved against the interactive catalog.
 * Other start and end tags go to the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.pageitem.PagePanoramaImageItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PagePanoramaImageItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
    
    protected PagePanoramaImageItem pageItem;
    
    public PagePanoramaImageItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
        super(mainParser);
    }
    
    public void setPageItem(PagePanoramaImageItem pageItem) {
        super.setBasePageItem(pageItem);
        this.pageItem = pageItem;
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName,
            Attributes atts) throws SAXException { 
        // Handled at the start tag because the value comes from the Attributes, which exist only
        // there; the end tags of these elements fall through to the base delegate.
        if (localName.equals("contentWidth")) {
            pageItem.setContentWidth(CatalogParserUtils.parseLayoutNumericValue(atts));
        } else if (localName.equals("contentHeight")) {
            pageItem.setContentHeight(CatalogParserUtils.parseLayoutNumericValue(atts));
        } else {
            super.startElement(namespaceURI, localName, qName, atts);
        }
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
