/*
 * Fills an InteractiveCatalog from the top-level catalog element. Sizes and downloadable resources
 * come from attributes on opening tags, and scalar settings come from trimmed text on closing
 * tags. Index pages and pages are each handed to one reused delegate. Pages are numbered from 0 in
 * document order as they are added. When this delegate is about to be popped, beforePopDelegate
 * pads the page list and the index page list with null entries where the library or the index type
 * calls for it.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogIndexPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogIndexType;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXInteractiveCatalogDelegate extends BaseSAXParserDelegate {

	private StringBuilder text = new StringBuilder();
	private InteractiveCatalog interactiveCatalog;
	private SAXIndexPageDelegate indexPageDelegate;
	private SAXCatalogPageDelegate catalogPageDelegate;
	/**
	 * Counts page elements so each new page gets the next number, starting at 0.
	 */
	private int numPages;
	/**
	 * When false, downloadableResource elements are ignored.
	 */
	private boolean parseDownloadableResources;
	
	public SAXInteractiveCatalogDelegate(BaseSAXParserHandler mainParser,
			InteractiveCatalog interactiveCatalog, boolean parseDownloadableResources) {
		super(mainParser);
		this.interactiveCatalog = interactiveCatalog;
		this.indexPageDelegate = new SAXIndexPageDelegate(mainParser);
		this.catalogPageDelegate = new SAXCatalogPageDelegate(mainParser);
		this.numPages = 0;
		this.parseDownloadableResources = parseDownloadableResources;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("horizontalSize")) {
			interactiveCatalog.setHorizontalSize(CatalogParserUtils
					.parseSize(atts));
		} else if (localName.equals("verticalSize")) {
			interactiveCatalog.setVerticalSize(CatalogParserUtils
					.parseSize(atts));
		}

		else if (localName.equals("universalSize")) {
			interactiveCatalog.setUniversalSize(CatalogParserUtils
					.parseSize(atts));
		}

		else if (localName.equals("indexPage")) {
			CatalogIndexPage catalogIndexPage = new CatalogIndexPage();
			catalogIndexPage.setCatalog(interactiveCatalog);
			interactiveCatalog.getIndexPages().add(catalogIndexPage);
			// The single index page delegate is rebound to each new index page before it is
			// pushed.
			indexPageDelegate.setCatalogIndexPage(catalogIndexPage);
			mainParser.pushServiceHandlerDelegate(indexPageDelegate);

		} else if (localName.equals("page")) {
			final CatalogPage catalogPage = new CatalogPage(interactiveCatalog);
			catalogPage.setPageNumber(numPages++);
			interactiveCatalog.addPage(catalogPage);
			catalogPageDelegate.setCatalogPage(catalogPage);
			mainParser.pushServiceHandlerDelegate(catalogPageDelegate);
		}
		else if (parseDownloadableResources && localName.equals("downloadableResource")) {
			interactiveCatalog.getDownloadableResources().add(CatalogParserUtils.processDownloadableResourceElement(atts));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Unlike the other delegates, this one trims into a local and leaves the buffer unchanged
		// until it is cleared below.
		final String value = text.toString().trim();

		if (localName.equals("catalogId")) {
			interactiveCatalog.setCatalogId(value);
		} else if (localName.equals("title")) {
			interactiveCatalog.setTitle(value);
		}
		else if (localName.equals("navigationType")) {
			interactiveCatalog.setNavigationType(CatalogParserUtils
					.parseNavigationType(value));
		}
		else if (localName.equals("zoomMode")) {
			interactiveCatalog.setZoomMode(CatalogParserUtils
					.parseZoomMode(value));
		}
		else if (localName.equals("firstPageLeft")) {
			// Matches only the exact string "true", unlike the Boolean.parseBoolean fields: "TRUE"
			// sets firstPageLeft to false but fullScreen to true.
			interactiveCatalog.setFirstPageLeft("true".equals(value));
		} else if (localName.equals("indexNumPage")) {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, which
			// leaves endElement before the buffer is cleared.
			interactiveCatalog.setIndexPageNumber(Integer.parseInt(value));
		}

		else if (localName.equals("fullScreen")) {
			interactiveCatalog.setFullScreen(Boolean.parseBoolean(value));
		}
		else if (localName.equals("indexType")) {
			interactiveCatalog.setIndexType(CatalogParserUtils
					.parseIndexType(value));
		}
		else if (localName.equals("horizontalAlignmentType")) {
			interactiveCatalog
					.setHorizontalAlignmentType(CatalogParserUtils
							.parseAlignmentType(value));
		}
		else if (localName.equals("catalogOrganizationType")) {
			interactiveCatalog
					.setCatalogOrganizationType(CatalogParserUtils
							.parseCatalogOrganizationType(value));
		}

		else if (localName.equals("backgroundColor")) {
			interactiveCatalog.setBackgroundColor(CatalogParserUtils
					.parseColor(value));
		}

		else if (localName.equals("enableAutoPlay")) {
			interactiveCatalog.setAutoPlayEnabled(Boolean.parseBoolean(value));
		}

		else if (localName.equals("horizontalTextSearchPath")) {
			interactiveCatalog.setHorizontalTextSearchDatabasePath(value);
		} else if (localName.equals("verticalTextSearchPath")) {
			interactiveCatalog.setVerticalTextSearchDatabasePath(value);
		}
		else if (localName.equals("minSearchLength")) {
			interactiveCatalog.setMinSearchLength(Integer.parseInt(value));
		}
		else if (localName.equals("fillMode")) {
			interactiveCatalog.setFillMode(Boolean.parseBoolean(value));
		}

		text.setLength(0);
	}

	@Override
	public void characters(char ch[], int start, int length) {
		text.append(ch, start, length);
	}
	
	@Override
	public void beforePopDelegate() {
		super.beforePopDelegate();
		// With expanded pages, one null placeholder per page counted by the library catalog is
		// appended after the parsed pages; for example, a count of 3 adds three null entries.
		if (interactiveCatalog.getLibraryCatalog().getLibrary().isExpandPagesXml()) {
			for (int i = 0; i < interactiveCatalog.getLibraryCatalog().getNumPages().intValue(); i++) {
				interactiveCatalog.addPage(null);
			}
		}
		// For an index type other than CATALOG_PAGE with no indexPage elements parsed, the index
		// list gets one null entry per page reported by getNumberOfPages, so it has as many
		// entries as the catalog reports pages.
		if (!interactiveCatalog.getIndexType().equals(InteractiveCatalogIndexType.CATALOG_PAGE)
				&& interactiveCatalog.getIndexPages().size() == 0) {
			for (int i = 0; i < interactiveCatalog.getNumberOfPages(); i++) {
				interactiveCatalog.getIndexPages().add(null);
			}
		}
	}
}
