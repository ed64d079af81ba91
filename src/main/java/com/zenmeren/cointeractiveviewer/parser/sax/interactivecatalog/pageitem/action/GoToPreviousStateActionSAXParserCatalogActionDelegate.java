/*
 * Fills a GoToPreviousStateAction with an item id and the stopInFirst flag, while the base
 * delegate takes every other element and sets the fields shared by all actions. setCatalogAction
 * must come first, so that both levels write to one action object.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToPreviousStateAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class GoToPreviousStateActionSAXParserCatalogActionDelegate extends
		BasicInteractiveCatalogSAXParserCatalogActionDelegate {

	protected GoToPreviousStateAction catalogAction;

	public GoToPreviousStateActionSAXParserCatalogActionDelegate(
			BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setCatalogAction(GoToPreviousStateAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("stopInFirst")) {
			// Anything but "true" in any letter case, such as "1" or "yes", yields false.
			this.catalogAction.setStopInFirst(Boolean.parseBoolean(this.text
					.toString()));
		} else if (localName.equals("itemId")) {
			// Long.parseLong throws NumberFormatException on empty or non-integer text.
			this.catalogAction.setItemId(Long.parseLong(this.text.toString()));
		} else {
			super.endElement(uri, localName, qName);
		}
		this.text.setLength(0); // Clear the text
	}

}
