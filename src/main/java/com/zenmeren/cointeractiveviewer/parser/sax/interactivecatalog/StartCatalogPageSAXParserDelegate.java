/*
 * Entry delegate for a standalone page file. It ignores everything until an interactiveCatalogPage
 * element opens. It then creates a SAXCatalogPageDelegate bound to the page given at construction
 * and pushes it, so the page's content is parsed into that page.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StartCatalogPageSAXParserDelegate extends BaseSAXParserDelegate {

	private CatalogPage catalogPage;

	public StartCatalogPageSAXParserDelegate(BaseSAXParserHandler mainParser,
			CatalogPage catalogPage) {
		super(mainParser);
		this.catalogPage = catalogPage;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("interactiveCatalogPage")) {
			SAXCatalogPageDelegate catalogPageDelegate = new SAXCatalogPageDelegate(
					mainParser);
			// setCatalogPage must run before the push, since it creates the page delegate's own
			// child delegates.
			catalogPageDelegate.setCatalogPage(catalogPage);
			mainParser.pushServiceHandlerDelegate(catalogPageDelegate);
		}
	}

}
