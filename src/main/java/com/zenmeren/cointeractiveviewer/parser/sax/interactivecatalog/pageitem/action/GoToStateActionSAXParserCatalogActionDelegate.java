/*
 * Fills a GoToStateAction with a state name, kept as read, and a numeric item id. All other
 * elements fall through to the base delegate's shared action fields. setCatalogAction shares one
 * action object between this class and its base, and must be called before parsing.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToStateAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class GoToStateActionSAXParserCatalogActionDelegate extends
		BasicInteractiveCatalogSAXParserCatalogActionDelegate {

	protected GoToStateAction catalogAction;

	public GoToStateActionSAXParserCatalogActionDelegate(
			BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setCatalogAction(GoToStateAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("stateName")) {
			// The name is stored as read and is not checked against the item's states at parse
			// time.
			this.catalogAction.setStateName(this.text.toString());
		} else if (localName.equals("itemId")) {
			this.catalogAction.setItemId(Long.parseLong(this.text.toString()));
		} else {
			super.endElement(uri, localName, qName);
		}
		this.text.setLength(0); // Clear the text
	}

}
