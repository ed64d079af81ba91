/*
 * Fills a GoToPageAction from its page element, parsed as an int page number, and hands all other
 * elements to the base delegate's shared action fields. setCatalogAction must run before parsing,
 * since it sets both the typed and the base references.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToPageAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class GoToPageActionSAXParserCatalogActionDelegate extends
		BasicInteractiveCatalogSAXParserCatalogActionDelegate {

	protected GoToPageAction catalogAction;

	public GoToPageActionSAXParserCatalogActionDelegate(
			BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setCatalogAction(GoToPageAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("page")) {
			// Integer.parseInt reads "3" as 3. A value beyond int range, or one with a decimal
			// point, throws NumberFormatException.
			this.catalogAction
					.setNumPage(Integer.parseInt(this.text.toString()));
		} else {
			super.endElement(uri, localName, qName);
		}
		this.text.setLength(0); // Clear the text
	}

}
