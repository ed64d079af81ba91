/*
 * First delegate on the stack for a library file: it skips wrapper elements and, at the library
 * element, pushes a SAXLibraryDelegate that fills the Library given here.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.library;

import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Entry delegate that ignores every element until library starts, then hands parsing to
 * SAXLibraryDelegate with the same library.
 */
public class StartLibrarySAXParserDelegate extends BaseSAXParserDelegate {
	private Library library;

	public StartLibrarySAXParserDelegate(BaseSAXParserHandler mainParser, Library library) {
		super(mainParser);

		this.library = library;
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// A new SAXLibraryDelegate is created for each library element, and all of them write into
		// the same Library.
		if (localName.equals("library")) {
			mainParser.pushServiceHandlerDelegate(new SAXLibraryDelegate(mainParser, library));
		}
	}
}
