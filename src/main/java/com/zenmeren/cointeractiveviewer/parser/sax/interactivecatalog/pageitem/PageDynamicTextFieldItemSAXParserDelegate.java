/*
 * Parses the child elements of a dynamic text field page item into a PageDynamicTextFieldItem. A
 * textStyle start tag creates a TextStyle, gives it to a new SAXTextStyleDelegate that is pushed
 * onto the main parser, and attaches it to the item. A variable end tag looks up, on the current
 * page, the variable named by the collected text. Other elements fall through to the base page
 * item delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.TextStyle;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageDynamicTextFieldItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.SAXTextStyleDelegate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageDynamicTextFieldItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
    
    
    /**
     * Same object as the base class's page item, kept with its concrete type for the text style
     * and variable setters.
     */
    protected PageDynamicTextFieldItem pageItem;
    
    public PageDynamicTextFieldItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
        super(mainParser);
    }
    
    /**
     * Sets both this field and the base page item, so call it before any element reaches this
     * delegate.
     */
    public void setPageItem(PageDynamicTextFieldItem pageItem) {
        super.setBasePageItem(pageItem);
        this.pageItem = pageItem;
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName,
            Attributes atts) throws SAXException {
        if (localName.equals("textStyle")) {
            TextStyle textStyle = new TextStyle();
            SAXTextStyleDelegate delegate = new SAXTextStyleDelegate(mainParser);
            delegate.setTextStyle(textStyle);
            mainParser.pushServiceHandlerDelegate(delegate);
            pageItem.setTextStyle(textStyle);
        } else {
            super.startElement(namespaceURI, localName, qName, atts);
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        
        if (localName.equals("variable")) {
            // Resolve the variable by name on the current page
            pageItem.setVariable(catalogPage.getVariableWithName(text.toString()));
        } else {
            super.endElement(uri, localName, qName);
        }
        
        text.setLength(0);
    }

}
