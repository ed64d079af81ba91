/*
 * Fills a GoToNextStateAction with an item id and the stopInLast flag, and sends every other
 * element to the base delegate's shared action fields. setCatalogAction must be called first, so
 * that this class and the base class refer to the same action.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToNextStateAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class GoToNextStateActionSAXParserCatalogActionDelegate extends
		BasicInteractiveCatalogSAXParserCatalogActionDelegate {

	protected GoToNextStateAction catalogAction;

	public GoToNextStateActionSAXParserCatalogActionDelegate(
			BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setCatalogAction(GoToNextStateAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("stopInLast")) {
			// Only "true" in any letter case sets the flag; an empty element leaves it false.
			this.catalogAction.setStopInLast(Boolean.parseBoolean(this.text
					.toString()));
		} else if (localName.equals("itemId")) {
			// Empty or non-integer text makes Long.parseLong throw NumberFormatException.
			this.catalogAction.setItemId(Long.parseLong(this.text.toString()));
		} else {
			super.endElement(uri, localName, qName);
		}
		this.text.setLength(0); // Clear the text
	}

}
