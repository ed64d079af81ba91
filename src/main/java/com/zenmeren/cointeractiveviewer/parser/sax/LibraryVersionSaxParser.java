/*
 * Streaming SAX pass that pulls one value out of a library XML and ignores the rest.
 * parseLibraryVersion opens the file and hands the stream to parseVersion, which registers this
 * object as the content handler and returns the version field once parsing ends. The callbacks
 * share a depth counter, a text buffer and the found version, and startDocument resets the version
 * and depth so one instance can parse again.
 */
package com.zenmeren.cointeractiveviewer.parser.sax;

import com.zenmeren.commons.webservice.BaseServiceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads only the version of a library XML: the text of the version element directly under the
 * root (the catalogs' own version elements sit deeper and are skipped). Null when there is none.
 */
public class LibraryVersionSaxParser extends BaseServiceHandler {

	private static final String NODE_VERSION = "version";
	/**
	 * Depth of the version element that belongs to the library: the root is 1.
	 */
	private static final int LEVEL_VERSION = 2;

	/**
	 * Text of the current element only: it is cleared at every start and end tag, so text of an
	 * outer element around a child is not kept.
	 */
	private StringBuilder text = new StringBuilder();
	private String version;
	/**
	 * Incremented on every start tag and decremented on every end tag, so inside endElement it is
	 * the depth of the element that is closing.
	 */
	private int currentLevel;

	/**
	 * A missing file or malformed XML throws; the caller turns that into a null version.
	 */
	public String parseLibraryVersion(File file) throws Exception {
		InputStream is = new FileInputStream(file);
		try {
			return parseVersion(is);
		} finally {
			// Closed in finally so the file handle is released even when parsing throws.
			is.close();
		}
	}

	/**
	 * The version under the root of the XML the stream holds; malformed XML throws.
	 */
	protected String parseVersion(InputStream is) throws Exception {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX fill localName, which endElement matches on.
		saxParserFactory.setNamespaceAware(true);
		SAXParser saxParser = saxParserFactory.newSAXParser();

		XMLReader xmlReader = saxParser.getXMLReader();
		xmlReader.setContentHandler(this);
		xmlReader.parse(new InputSource(is));

		return version;
	}

	/* ---------- ---------- ---------- DefaultHandler methods overrides (BEGIN) ---------- ---------- ---------- */

	@Override
	public void startDocument() throws SAXException {
		version = null;
		currentLevel = 0;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		currentLevel++;
		text.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// The version == null test keeps the first match. Example:
		// <library><version>3</version><catalog><version>1</version></catalog></library> gives
		// "3", because the inner element closes at depth 3.
		if (version == null && currentLevel == LEVEL_VERSION && localName.equals(NODE_VERSION)) {
			version = text.toString();
		}
		currentLevel--;
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Each chunk is trimmed before it is appended, so the line breaks and indentation around
		// the element text are dropped.
		text.append(new String(ch, start, length).trim());
	}

	/* ---------- ---------- ---------- DefaultHandler methods overrides (END) ---------- ---------- ---------- */
}
