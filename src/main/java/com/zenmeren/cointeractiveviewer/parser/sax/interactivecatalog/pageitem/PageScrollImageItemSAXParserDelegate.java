/*
 * Fills a scrollable image page item. Content width and height come from attributes on their start
 * tags. The image path and the showBars flag come from the collected text on end tags. Other
 * elements are handled by the base delegate, and the text buffer is emptied after each end tag.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageScrollImageItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageScrollImageItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
    
    protected PageScrollImageItem pageItem;
    
    public PageScrollImageItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
        super(mainParser);
    }
    
    public void setPageItem(PageScrollImageItem pageItem) {
        super.setBasePageItem(pageItem);
        this.pageItem = pageItem;
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName,
            Attributes atts) throws SAXException {
        // Handled at the start tag because the value is carried in the element's attributes rather
        // than its text.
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
        } else if (localName.equals("showBars")) {
            // Boolean.parseBoolean yields true only for the text true in any letter case, so
            // values such as yes or 1 leave showBars false.
            pageItem.setShowBars(Boolean.parseBoolean(text.toString()));
        } else        
            super.endElement(uri, localName, qName);
        
        text.setLength(0);
    }

}
