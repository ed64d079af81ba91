/*
 * Parses the children of a play-audio action element from catalog XML. The caller passes the
 * action in through setCatalogAction before parsing starts, and SAX end-element events then fill
 * in its item id; any other element goes to the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.PlayAudioAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class PlayAudioActionSAXParserCatalogActionDelegate extends BasicInteractiveCatalogSAXParserCatalogActionDelegate{
	
	public PlayAudioActionSAXParserCatalogActionDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	protected PlayAudioAction catalogAction;
			
	public void setCatalogAction(PlayAudioAction catalogAction) {
		// The base class and this typed field hold the same object, so base fields and itemId land
		// on one action.
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("itemId"))
		{
			// For example, <itemId>42</itemId> sets item id 42. Surrounding spaces or non-digits
			// make Long.parseLong throw NumberFormatException.
			catalogAction.setItemId(Long.parseLong(text.toString()));
		}
		else super.endElement(uri, localName, qName);
		// The buffer is cleared after every end tag, whichever branch ran, so one element's text
		// does not run into the next.
		text.setLength(0);
	}

	
}
