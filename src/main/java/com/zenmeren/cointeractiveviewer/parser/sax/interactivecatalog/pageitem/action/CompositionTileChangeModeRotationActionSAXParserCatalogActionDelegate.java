/*
 * Fills a CompositionTileChangeModeRotationAction. The itemId element names the composition tiles
 * item by its numeric id, and all other elements go to the base delegate's shared action fields.
 * setCatalogAction links the typed and base references to one action object and must be called
 * first.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.CompositionTileChangeModeRotationAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class CompositionTileChangeModeRotationActionSAXParserCatalogActionDelegate
		extends
			BasicInteractiveCatalogSAXParserCatalogActionDelegate {

	protected CompositionTileChangeModeRotationAction catalogAction;

	public CompositionTileChangeModeRotationActionSAXParserCatalogActionDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setCatalogAction(CompositionTileChangeModeRotationAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("itemId")) {
			// Long.parseLong reads "42" as 42, while empty text or "42.0" throws
			// NumberFormatException out of endElement.
			this.catalogAction.setCompositionTilesItemId(Long.parseLong(this.text.toString()));
		} else {
			super.endElement(uri, localName, qName);
		}
		this.text.setLength(0); // Clear the text
	}

}
