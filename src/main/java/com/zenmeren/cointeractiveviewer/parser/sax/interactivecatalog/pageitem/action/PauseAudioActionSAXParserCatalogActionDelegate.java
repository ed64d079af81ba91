/*
 * Fills a PauseAudioAction with the numeric id of its target item. Every other element sets fields
 * shared by all actions through the base delegate. setCatalogAction must be called before parsing,
 * so that both levels write to one action object.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.PauseAudioAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class PauseAudioActionSAXParserCatalogActionDelegate extends
		BasicInteractiveCatalogSAXParserCatalogActionDelegate {

	protected PauseAudioAction catalogAction;

	public PauseAudioActionSAXParserCatalogActionDelegate(
			BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setCatalogAction(PauseAudioAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("itemId")) {
			// "7" becomes 7L; empty or non-integer text throws NumberFormatException.
			this.catalogAction.setItemId(Long.parseLong(this.text.toString()));
		} else {
			super.endElement(uri, localName, qName);
		}
		this.text.setLength(0); // Clear the text
	}

}
