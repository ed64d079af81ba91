package com.zenmeren.cointeractiveviewer.parser.sax.intelligentfolder;

import com.zenmeren.commons.webservice.BaseServiceHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads only the version of an intelligent folder XML: the text of the version element directly
 * under the root (the child catalogs' version elements sit deeper and are skipped). Null when
 * there is none or the XML cannot be read.
 */
public class IntelligentFolderVersionSAXParser extends BaseServiceHandler {

	private static final String NODE_VERSION = "version";
	/**
	 * Depth of the version element that belongs to the folder: the root is 1.
	 */
	private static final int LEVEL_VERSION = 2;

	private StringBuilder text = new StringBuilder();
	private String version;
	private int currentLevel;

	public String parseIntelligentFolderVersion(final InputStream is) {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setNamespaceAware(true);

		try {
			SAXParser saxParser = saxParserFactory.newSAXParser();

			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(this);
			xmlReader.parse(new InputSource(is));

			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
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
		if (version == null && currentLevel == LEVEL_VERSION && localName.equals(NODE_VERSION)) {
			version = text.toString();
		}
		currentLevel--;
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(new String(ch, start, length).trim());
	}

	/* ---------- ---------- ---------- DefaultHandler methods overrides (END) ---------- ---------- ---------- */
}
