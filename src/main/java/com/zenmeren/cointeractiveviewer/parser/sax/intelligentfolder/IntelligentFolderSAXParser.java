/*
 * Parses intelligent folder XML into a fresh LibraryCatalog of type INTELLIGENT_FOLDER that shares
 * the given folder's library. The parse method creates that catalog first, then runs a
 * namespace-aware SAX reader with this handler; at document start a
 * StartIntelligentFolderSAXParserDelegate is pushed and receives the later element events, writing
 * into the new catalog. Version reading is handed to a separate IntelligentFolderVersionSAXParser.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.intelligentfolder;

import com.zenmeren.cointeractiveviewer.model.library.CatalogType;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parse intelligent folder response XML
 */
public class IntelligentFolderSAXParser extends BaseSAXParserHandler implements IIntelligentFolderParser {

	private LibraryCatalog intelligentFolder;
	/**
	 * Replaced at each parse; null until the first parse has been called.
	 */
	private LibraryCatalog intelligentFolderNew;

	@Override
	public boolean parseIntelligentFolderDataWithIntelligentFolder(InputStream inputStream,
			LibraryCatalog intelligentFolder) {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setNamespaceAware(true);

		try {
			this.intelligentFolder = intelligentFolder;
			// Must be created before parsing, because startDocument hands this object to the
			// delegate.
			this.intelligentFolderNew = new LibraryCatalog(intelligentFolder.getLibrary());
			this.intelligentFolderNew.setCatalogType(CatalogType.INTELLIGENT_FOLDER);
			SAXParser saxParser = saxParserFactory.newSAXParser();

			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(this);

			// Unlike the other SAX parsers here, the stream is parsed directly without buffering
			// it first.
			xmlReader.parse(new InputSource(inputStream));
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the new catalog may hold partly parsed content.
			return false;
		}

		return true;
	}

	@Override
	public String parseIntelligentFolderVersion(InputStream inputStream) {
		IntelligentFolderVersionSAXParser parser = new IntelligentFolderVersionSAXParser();
		return parser.parseIntelligentFolderVersion(inputStream);
	}

	@Override
	public LibraryCatalog getIntelligentFolderNew() {
		return intelligentFolderNew;
	}

	/* ---------- ---------- ---------- DefaultHandler methods overrides (BEGIN) ---------- ---------- ---------- */

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		// Pushed after the base setup, so it becomes the delegate that handles the document's
		// elements.
		pushServiceHandlerDelegate(new StartIntelligentFolderSAXParserDelegate(this, intelligentFolderNew));
	}

	/* ---------- ---------- ---------- DefaultHandler methods overrides (END) ---------- ---------- ---------- */
}
