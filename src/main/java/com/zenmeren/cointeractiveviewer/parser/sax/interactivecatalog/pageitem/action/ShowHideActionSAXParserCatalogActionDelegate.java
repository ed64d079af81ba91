/*
 * Parses the children of a show/hide action element. setCatalogAction registers the action with
 * the base delegate and keeps a typed copy. endElement turns itemId text into a long and passes
 * every other element up to the base class.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ShowHideAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class ShowHideActionSAXParserCatalogActionDelegate extends BasicInteractiveCatalogSAXParserCatalogActionDelegate{

	public ShowHideActionSAXParserCatalogActionDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	protected ShowHideAction catalogAction;
			
	public void setCatalogAction(ShowHideAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		// endElement relies on this field, so the call must happen before parsing.
		this.catalogAction = catalogAction;
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("itemId"))
		{
			// <itemId>15</itemId> yields 15L; blank text throws NumberFormatException.
			catalogAction.setItemId(Long.parseLong(text.toString()));
		}
		else super.endElement(uri, localName, qName);
		// Clearing here keeps text from earlier tags out of the next value.
		text.setLength(0);
	}

}
