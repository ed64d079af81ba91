/*
 * Parses the children of a play-video action element. setCatalogAction must be called before
 * parsing so endElement has a target, and the action is registered with the base delegate as well.
 * Only itemId is read here; other elements are passed up.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.PlayVideoAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class PlayVideoActionSAXParserCatalogActionDelegate extends BasicInteractiveCatalogSAXParserCatalogActionDelegate{
	
	public PlayVideoActionSAXParserCatalogActionDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	/**
	 * Typed reference to the base's action, so PlayVideoAction setters can be called without a
	 * cast.
	 */
	protected PlayVideoAction catalogAction;
			
	public void setCatalogAction(PlayVideoAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("itemId"))
		{
			// A numeric tag such as <itemId>7</itemId> gives 7L. Empty or padded text throws
			// NumberFormatException.
			catalogAction.setItemId(Long.parseLong(text.toString()));
		}
		else super.endElement(uri, localName, qName);
		// Resetting after each end tag keeps the next element from starting with this one's text.
		text.setLength(0);
	}
}
