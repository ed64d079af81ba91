/*
 * Reads a slide puzzle page item: its image path, resolved against the interactive catalog, and
 * its number of horizontal and vertical pieces. Other end tags go to the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageSlidePuzzleItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class PageSlidePuzzleItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
    
    protected PageSlidePuzzleItem pageItem;
    
    public PageSlidePuzzleItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
        super(mainParser);
    }
    
    public void setPageItem(PageSlidePuzzleItem pageItem) {
        super.setBasePageItem(pageItem);
        this.pageItem = pageItem;
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("path")) {
            pageItem.setImageContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(text.toString(), interactiveCatalog));
        } else if (localName.equals("numHorizontalPieces")) {
            // Integer.parseInt needs plain digit text; for example, 4 gives 4 pieces. Surrounding
            // whitespace or an empty element throws NumberFormatException, which is not caught
            // here.
            pageItem.setNumHorizontalPieces(Integer.parseInt(text.toString()));
        } else if (localName.equals("numVerticalPieces")) {
            pageItem.setNumVerticalPieces(Integer.parseInt(text.toString()));
        } else        
            super.endElement(uri, localName, qName);
        
        text.setLength(0);
    }

}
