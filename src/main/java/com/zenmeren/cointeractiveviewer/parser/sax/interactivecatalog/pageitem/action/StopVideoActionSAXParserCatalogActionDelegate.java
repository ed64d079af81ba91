/*
 * Parses the children of a stop-video action element. The action passed to setCatalogAction is
 * shared with the base delegate, and endElement fills its item id while leaving other elements to
 * the base.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.StopVideoAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class StopVideoActionSAXParserCatalogActionDelegate extends BasicInteractiveCatalogSAXParserCatalogActionDelegate{

	public StopVideoActionSAXParserCatalogActionDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	protected StopVideoAction catalogAction;
			
	public void setCatalogAction(StopVideoAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		// Needed before parsing; without it the itemId branch hits a null field.
		this.catalogAction = catalogAction;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("itemId"))
		{
			// For example, "100" becomes 100L, while non-numeric text throws
			// NumberFormatException.
			catalogAction.setItemId(Long.parseLong(text.toString()));
		}
		else super.endElement(uri, localName, qName);
		// Clearing the buffer on every end tag stops text from carrying over between elements.
		text.setLength(0);
	}
}
