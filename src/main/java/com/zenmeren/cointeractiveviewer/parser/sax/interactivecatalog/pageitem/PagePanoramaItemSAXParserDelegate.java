/*
 * Reads the six directional images of a panorama page item and its start image. Each of topPath,
 * frontPath, leftPath, rightPath, backPath and bottomPath sets the matching image container from
 * the collected text, resolved against the interactive catalog. startImage is converted by
 * CatalogParserUtils.parsePanoramaStartImageValue. Other end tags go to the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.pageitem.PagePanoramaItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import org.xml.sax.SAXException;

public class PagePanoramaItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
    
    protected PagePanoramaItem pageItem;
    
    public PagePanoramaItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
        super(mainParser);
    }
    
    public void setPageItem(PagePanoramaItem pageItem) {
        super.setBasePageItem(pageItem);
        this.pageItem = pageItem;
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Each path element maps to exactly one setter. A repeated element replaces the earlier
        // container for that direction, and an absent one leaves that setter uncalled.
        if (localName.equals("topPath")) {
            pageItem.setTopImageContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(
                    text.toString(), interactiveCatalog));
        } else if (localName.equals("frontPath")) {
            pageItem.setFrontImageContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(
                    text.toString(), interactiveCatalog));
        } else if (localName.equals("leftPath")) {
            pageItem.setLeftImageContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(
                    text.toString(), interactiveCatalog));
        } else if (localName.equals("rightPath")) {
            pageItem.setRightImageContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(
                    text.toString(), interactiveCatalog));
        } else if (localName.equals("backPath")) {
            pageItem.setBackImageContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(
                    text.toString(), interactiveCatalog));
        } else if (localName.equals("bottomPath")) {
            pageItem.setBottomImageContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(
                    text.toString(), interactiveCatalog));
        } else if (localName.equals("startImage")) {
            // The start image text is converted by the utility rather than stored as a string, so
            // the accepted spellings are whatever parsePanoramaStartImageValue recognises.
            pageItem.setStartImage(CatalogParserUtils.parsePanoramaStartImageValue(text.toString()));
        } else
            super.endElement(uri, localName, qName);
        
        // Clears the buffer after every end tag, including the ones passed to the base class.
        text.setLength(0);
    }
}
