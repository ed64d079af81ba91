package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.parser.IInteractiveCatalogParser;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.commons.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Implementation of the IInteractiveCatalogParser to parse catalog xml files
 * using SAX parsing
 * 
 */
public class InteractiveCatalogSAXParser extends BaseSAXParserHandler
		implements IInteractiveCatalogParser {

	/**
	 * Selects which root delegate startDocument pushes: catalog files get the catalog delegate,
	 * page files get the page delegate.
	 */
	private static final int MODE_INTERACTIVE_CATALOG = 0;
	private static final int MODE_CATALOG_PAGE = 1;

	// Used to know what is the main handler Delegate we have to put with start
	// document (delegate relative to set-up of catalog or catalog page)
	private int parseMode;

	// The interactive catalog being parsed
	private InteractiveCatalog interactiveCatalog;

	// The catalog page being parsed (only used when parsing data relative to
	// catalog page such as catalog pages in group page or overlay pages)
	private CatalogPage catalogPage;

	/**
	 * Defaults to true. It is handed to the catalog root delegate, so it only matters when parsing
	 * a catalog file, not a page file.
	 */
	private boolean parseDownloadableResources = true;

	/**
	 * Returns the filled catalog, or null if anything fails. Errors are logged and not rethrown.
	 * The catalog and the mode must be set before parsing starts because startDocument reads both.
	 */
	@Override
	public InteractiveCatalog parseInteractiveCatalogInfo(
			File interactiveCatalogFile, LibraryCatalog libraryCatalog) {

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Delegates match on localName, which a namespace-unaware SAX parser may leave empty.
		factory.setNamespaceAware(true);
		this.interactiveCatalog = new InteractiveCatalog();
		interactiveCatalog.setLibraryCatalog(libraryCatalog);
		parseMode = MODE_INTERACTIVE_CATALOG;
		try {
			SAXParser saxParser = factory.newSAXParser();

			XMLReader xmlReader = saxParser.getXMLReader();
			// Must run before parse so the features are already in effect when the document is
			// read.
			disableExternalEntities(xmlReader);
			xmlReader.setContentHandler(this);
			xmlReader.parse(new InputSource(new FileInputStream(
					interactiveCatalogFile)));
			return interactiveCatalog;
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return null;
	}

	/**
	 * Same flow as the catalog parse, but the new page belongs to the given catalog. Returns null
	 * on any error after logging it.
	 */
	@Override
	public CatalogPage parseInteractiveCatalogPageFile(
			File interactiveCatalogPageFile, InteractiveCatalog interactiveCatalog) {

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		parseMode = MODE_CATALOG_PAGE;
		this.catalogPage = new CatalogPage(interactiveCatalog);
		try {
			SAXParser saxParser = factory.newSAXParser();

			XMLReader xmlReader = saxParser.getXMLReader();
			disableExternalEntities(xmlReader);
			xmlReader.setContentHandler(this);
			xmlReader.parse(new InputSource(new FileInputStream(
					interactiveCatalogPageFile)));
			return this.catalogPage;
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return null;
	}

	// Keeps external entities out of parsing where the reader supports it
	private static void disableExternalEntities(XMLReader xmlReader) {
		// If the reader rejects a feature, the error is only logged and parsing still goes ahead.
		// If the first call throws, the second is not attempted.
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			LogUtils.e(e);
		}
	}

	@Override
	public CatalogPage parseCatalogPage(InteractiveCatalog interactiveCatalog,
			int numPage) {
		return null;
	}
	
	public boolean isParseDownloadableResources() {
		return parseDownloadableResources;
	}

	public void setParseDownloadableResources(boolean parseDownloadableResources) {
		this.parseDownloadableResources = parseDownloadableResources;
	}

	/**
	 * Parse state lives in instance fields, so one instance must not parse two files at the same
	 * time.
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (parseMode == MODE_INTERACTIVE_CATALOG) {
			pushServiceHandlerDelegate(new StartInteractiveCatalogSAXParserDelegate(this,
					interactiveCatalog, parseDownloadableResources));
		} else if (parseMode == MODE_CATALOG_PAGE) {
			pushServiceHandlerDelegate(new StartCatalogPageSAXParserDelegate(this,
					catalogPage));
		}
	}

}
