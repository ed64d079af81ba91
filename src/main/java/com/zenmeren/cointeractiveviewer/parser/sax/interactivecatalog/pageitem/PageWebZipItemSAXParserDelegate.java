/*
 * Fills a PageWebZipItem from the XML elements that close inside it. zipPath, preLoad and
 * enableTransparency are handled here, and every other element goes to the inherited page-item
 * handling. setPageItem must run before parsing starts, because it hands the same item to the base
 * class and keeps a typed reference for these fields.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.pageitem.PageWebZipItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import java.io.File;

import org.xml.sax.SAXException;

public class PageWebZipItemSAXParserDelegate extends
		BasicInteractiveCatalogSAXParserPageItemDelegate {

	protected PageWebZipItem pageItem;

	public PageWebZipItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setPageItem(PageWebZipItem pageItem) {
		super.setBasePageItem(pageItem);
		this.pageItem = pageItem;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("zipPath")) {
			this.pageItem.setZipPath(new File(CatalogParserUtils
					.processPathInCatalog(this.text.toString(),
							this.interactiveCatalog)));
			// The archive is unzipped as soon as zipPath closes, so the zip path must already be
			// set, resolved against the catalog, when this call runs.
			this.pageItem.unzipIfNeeded();
		} else if (localName.equals("preLoad")) {
			// Boolean.parseBoolean gives true only for "true" in any letter case; "yes", "1" or an
			// empty element gives false.
			this.pageItem.setPreLoad(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("enableTransparency")) {
			this.pageItem.setEnableTransparency(Boolean
					.parseBoolean(this.text.toString()));
		} else {
			super.endElement(uri, localName, qName);
		}
		// Runs after every branch, including the delegated one, so the text of one element never
		// leaks into the next.
		this.text.setLength(0); // Clear the text
	}

}
