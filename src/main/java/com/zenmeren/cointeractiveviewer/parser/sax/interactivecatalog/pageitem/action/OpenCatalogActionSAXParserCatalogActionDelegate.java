/*
 * Fills an OpenCatalogAction with the catalogId text, stored as a string without parsing, and
 * sends every other element to the base delegate's shared action fields. setCatalogAction must run
 * first, so that both references point at the same action.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.OpenCatalogAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class OpenCatalogActionSAXParserCatalogActionDelegate extends
		BasicInteractiveCatalogSAXParserCatalogActionDelegate {

	protected OpenCatalogAction catalogAction;

	public OpenCatalogActionSAXParserCatalogActionDelegate(
			BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setCatalogAction(OpenCatalogAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("catalogId")) {
			this.catalogAction.setCatalogId(this.text.toString());
		} else {
			super.endElement(uri, localName, qName);
		}
		// Clearing after either branch keeps this element's text from being prefixed to the next
		// one.
		this.text.setLength(0); // Clear the text
	}

}
