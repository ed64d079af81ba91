/*
 * Turns an XML response into a list of DownloadableResource objects, one per downloadableResource
 * element, taken from its attributes. The parse method registers this handler with a
 * namespace-aware SAX reader, so the callbacks below fill shared fields that the method then
 * returns. The list is rebuilt at each document start.
 */
package com.zenmeren.cointeractiveviewer.parser.sax;

import com.zenmeren.cointeractiveviewer.model.DownloadableResource;
import com.zenmeren.commons.utils.IOUtils;
import com.zenmeren.commons.webservice.BaseServiceHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parse downloadable resources XML
 */
public class DownloadableResourcesSaxParser extends BaseServiceHandler {

	private static final String NODE_DOWNLOADABLE_RESOURCE = "downloadableResource";
	private static final String ATTR_RELATIVE_PATH = "relativePath";
	private static final String ATTR_CHECKSUM = "checksum";
	private static final String ATTR_ABSOLUTE_PATH = "path";
	private static final String ATTR_SIZE = "size";
	private static final String ATTR_PAGES = "pages";
	private static final String ATTR_REQUIRED = "required";

	/**
	 * Result list, replaced in startDocument, so each parse returns a new list.
	 */
	private ArrayList<DownloadableResource> downloadableResources;
	/**
	 * Resource most recently created by startElement.
	 */
	private DownloadableResource downloadableResource;

	public ArrayList<DownloadableResource> parseDownloadableResources(final InputStream is) {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setNamespaceAware(true);

		try {
			SAXParser saxParser = saxParserFactory.newSAXParser();

			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(this);

			// The whole stream is read into memory before parsing starts.
			byte[] response = IOUtils.getByteArray(is);
			xmlReader.parse(new InputSource(new ByteArrayInputStream(response)));

			return downloadableResources;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a malformed number in a size attribute, yields null rather
			// than a partial list.
			return null;
		}
	}

	/* ---------- ---------- ---------- DefaultHandler methods overrides (BEGIN) ---------- ---------- ---------- */

	@Override
	public void startDocument() throws SAXException {
		downloadableResources = new ArrayList<DownloadableResource>();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		// Matched on local name only, so any namespace prefix on the element is accepted.
		if (localName.equals(NODE_DOWNLOADABLE_RESOURCE)) {
			downloadableResource = new DownloadableResource();
			// The resource is added to the list before its attributes are set.
			downloadableResources.add(downloadableResource);

			downloadableResource.setRelativePath(atts.getValue(ATTR_RELATIVE_PATH));
			downloadableResource.setChecksum(atts.getValue(ATTR_CHECKSUM));
			downloadableResource.setAbsolutePath(atts.getValue(ATTR_ABSOLUTE_PATH));

			if (atts.getValue(ATTR_SIZE) != null) {
				// A non-numeric size throws NumberFormatException, which aborts the whole parse.
				downloadableResource.setSize(Long.parseLong(atts.getValue(ATTR_SIZE)));
			}

			if (atts.getValue(ATTR_REQUIRED) != null) {
				// Boolean.parseBoolean gives true only for "true" in any letter case; any other
				// text gives false.
				downloadableResource.setRequired(Boolean.parseBoolean(atts.getValue(ATTR_REQUIRED)));
			}

			String pagesString = atts.getValue(ATTR_PAGES);
			if (pagesString != null) {
				// "1,2,5" becomes ["1","2","5"]; entries stay untrimmed strings, trailing empty
				// ones are dropped ("1,2," gives two), and the list from Arrays.asList has a fixed
				// size.
				downloadableResource.setPages(Arrays.asList(pagesString.split(",")));
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	}

	@Override
	public void characters(char[] ch, int start, int length) {
	}

	/* ---------- ---------- ---------- DefaultHandler methods overrides (END) ---------- ---------- ---------- */
}
