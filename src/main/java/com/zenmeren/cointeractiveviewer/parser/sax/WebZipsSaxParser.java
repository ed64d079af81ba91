/*
 * Collects the text of every webZipPath element in an XML response into a list of strings. The
 * parse method buffers the stream and drives this handler through a namespace-aware SAX reader;
 * startElement opens a capture, characters appends text to it, and endElement stores the result.
 * The list is rebuilt at each document start.
 */
package com.zenmeren.cointeractiveviewer.parser.sax;

import com.zenmeren.commons.utils.IOUtils;
import com.zenmeren.commons.webservice.BaseServiceHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parse web zips response XML
 */
public class WebZipsSaxParser extends BaseServiceHandler {

	private static final String NODE_WEB_ZIP_PATH = "webZipPath";

	/**
	 * Result list, replaced in startDocument.
	 */
	private ArrayList<String> webZipPaths;
	/**
	 * Text gathered so far for the open webZipPath element.
	 */
	private String webZipPath;
	/**
	 * True only between the start and end of a webZipPath element.
	 */
	private boolean readWebZipPath;

	public ArrayList<String> parseDownloadableResources(final InputStream is) {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setNamespaceAware(true);

		try {
			SAXParser saxParser = saxParserFactory.newSAXParser();

			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(this);

			byte[] response = IOUtils.getByteArray(is);
			xmlReader.parse(new InputSource(new ByteArrayInputStream(response)));

			return webZipPaths;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/* ---------- ---------- ---------- DefaultHandler methods overrides (BEGIN) ---------- ---------- ---------- */

	@Override
	public void startDocument() throws SAXException {
		webZipPaths = new ArrayList<String>();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		if (localName.equals(NODE_WEB_ZIP_PATH)) {
			readWebZipPath = true;
			// Cleared so text from the previous element is not carried over.
			webZipPath = null;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals(NODE_WEB_ZIP_PATH)) {
			// An element with no text adds null to the list.
			webZipPaths.add(webZipPath);
			readWebZipPath = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (readWebZipPath) {
			String chunk = new String(ch, start, length);
			// SAX may deliver one text node in several calls, so pieces are joined: "zips/a" then
			// "b.zip" give "zips/ab.zip".
			webZipPath = webZipPath == null ? chunk : webZipPath + chunk;
		}
	}

	/* ---------- ---------- ---------- DefaultHandler methods overrides (END) ---------- ---------- ---------- */
}
