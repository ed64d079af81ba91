/*
 * Builds a multi-state object page item, where each state holds one nested page item. A
 * stateObject start tag creates a state, appends it to the item and makes it current. stateName
 * and active end tags then set that state's name and default flag. An item start tag picks a
 * delegate from the tag's attributes, gives it this page and layer, marks it as inside a
 * multi-state object and pushes it on the main parser, so that delegate parses the nested item.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.pageitem.PageMultiStateObject;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageMultiStateObjectItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.InteractiveCatalogParserUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageMultiStateObjectItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
    
    protected PageMultiStateObjectItem pageItem;
    /**
     * The state most recently opened by a stateObject tag; nested items and stateName and active
     * values go to it, so those elements must follow a stateObject.
     */
    private PageMultiStateObject object;
    
    public PageMultiStateObjectItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
        super(mainParser);
    }
    
    public void setPageItem(PageMultiStateObjectItem pageItem) {
        super.setBasePageItem(pageItem);
        this.pageItem = pageItem;
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName,
            Attributes atts) throws SAXException {
        
        if (localName.equals("stateObject")) {
            object = new PageMultiStateObject();
            pageItem.getMultiStateObjects().add(object);
        } else if (localName.equals("item")) {
            BasicInteractiveCatalogSAXParserPageItemDelegate pageItemDelegate =
                                                                               InteractiveCatalogParserUtils.getDelegateForPageItem(
                                                                                       atts,
                                                                                       mainParser);
            // When no delegate matches the attributes, nothing is pushed and the current state
            // gets no page item.
            if (pageItemDelegate != null) {
                pageItemDelegate.setCatalogPageAndLayer(catalogPage, catalogPageLayer);
                pageItemDelegate.setBasePageItem(pageItemDelegate.getBasePageItem());
                pageItemDelegate.setIsInMultiStateObject(true);
                mainParser.pushServiceHandlerDelegate(pageItemDelegate);
                object.setPageItem(pageItemDelegate.getBasePageItem());
            }
        } else {
            super.startElement(namespaceURI, localName, qName, atts);
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("stateName")) {
            object.setStateName(text.toString());
        } else if (localName.equals("active")) {
            object.setDefault(Boolean.parseBoolean(text.toString()));
        } else {
            super.endElement(uri, localName, qName);
        }
        text.setLength(0);
    }

}
