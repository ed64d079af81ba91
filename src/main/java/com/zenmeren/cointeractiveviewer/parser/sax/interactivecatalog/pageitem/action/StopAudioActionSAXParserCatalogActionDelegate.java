/*
 * Parses the children of a stop-audio action element. After setCatalogAction supplies the action,
 * endElement reads itemId as a long and delegates every other element name to the base handler.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.StopAudioAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class StopAudioActionSAXParserCatalogActionDelegate extends BasicInteractiveCatalogSAXParserCatalogActionDelegate{

	public StopAudioActionSAXParserCatalogActionDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	protected StopAudioAction catalogAction;
			
	public void setCatalogAction(StopAudioAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		// Typed copy of the base's action, so setItemId can be called without a cast.
		this.catalogAction = catalogAction;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("itemId"))
		{
			// <itemId>9</itemId> sets 9. Leading or trailing whitespace makes parseLong throw
			// NumberFormatException.
			catalogAction.setItemId(Long.parseLong(text.toString()));
		}
		else super.endElement(uri, localName, qName);
		// Cleared after every end tag so the next element's text starts fresh.
		text.setLength(0);
	}
}
