/*
 * Reads tileCode and itemId into a CompositionTileSetCurrentTileAction and leaves every other
 * element to the base delegate, which sets the fields shared by all actions. setCatalogAction
 * stores the action both here and in the base class, so both sets of fields land on one object. It
 * must be called before any element closes.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.CompositionTileSetCurrentTileAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

/**
 * Parses an action that takes a single tile code, stored as read, and the composition tiles item by its numeric id.
 */
public class CompositionTileSetCurrentTileActionSAXParserCatalogActionDelegate extends BasicInteractiveCatalogSAXParserCatalogActionDelegate {

	protected CompositionTileSetCurrentTileAction catalogAction;

	public CompositionTileSetCurrentTileActionSAXParserCatalogActionDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setCatalogAction(CompositionTileSetCurrentTileAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("tileCode")) {
			this.catalogAction.setTileCode(this.text.toString());
		} else if (localName.equals("itemId")) {
			// The id must be an integer within long range. Any other text makes Long.parseLong
			// throw rather than leave the id unset.
			this.catalogAction.setCompositionTilesItemId(Long.parseLong(this.text.toString()));
		}else {
			super.endElement(uri, localName, qName);
		}
		// Clearing here, after the branches handled in this class, keeps their text out of the
		// next element.
		this.text.setLength(0); // Clear the text
	}

}
