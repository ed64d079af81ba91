/*
 * Delegate on the main parser's stack while a page layer's element is open. Its startElement
 * reacts only to item elements: a helper picks an item delegate from the attributes, the delegate
 * is given the current page and layer, and pushing it onto mainParser makes it receive the item's
 * events. Every other element is ignored.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPageLayer;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.BasicInteractiveCatalogSAXParserPageItemDelegate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the items of one page layer. Each item element is handed to the delegate its xsi:type
 * names, which adds the item to the layer when it closes. One instance is reused, re-targeted by
 * setCatalogPageLayer before each push.
 */
public class SAXCatalogPageLayerDelegate extends BaseSAXParserDelegate {

	/**
	 * Passed on to each item delegate together with the layer; both must be set before the first
	 * item is seen.
	 */
	private CatalogPage catalogPage;
	private CatalogPageLayer catalogPageLayer;

	public SAXCatalogPageLayerDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setCatalogPageLayer(CatalogPageLayer catalogPageLayer, CatalogPage catalogPage) {
		this.catalogPageLayer = catalogPageLayer;
		this.catalogPage = catalogPage;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("item")) {
			// An item of an unknown type is skipped: no delegate is pushed for it.
			BasicInteractiveCatalogSAXParserPageItemDelegate pageItemDelegate = InteractiveCatalogParserUtils
					.getDelegateForPageItem(atts, mainParser);
			if (pageItemDelegate != null) {
				// Set before the push so the delegate already knows its target when the item's own
				// events reach it.
				pageItemDelegate.setCatalogPageAndLayer(catalogPage, catalogPageLayer);
				mainParser.pushServiceHandlerDelegate(pageItemDelegate);
			}
		}
	}
}
