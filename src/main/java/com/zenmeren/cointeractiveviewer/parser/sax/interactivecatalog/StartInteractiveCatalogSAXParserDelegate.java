/*
 * Acts as the entry point of a SAX parse: on an interactiveCatalog start tag it hands parsing to a
 * new SAXInteractiveCatalogDelegate built from the catalog object and downloadable-resources flag
 * given here. It overrides only startElement, so other callbacks keep the base class's behaviour.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StartInteractiveCatalogSAXParserDelegate extends BaseSAXParserDelegate {
	private InteractiveCatalog interactiveCatalog;
	private boolean parseDownloadableResources;
	
	public StartInteractiveCatalogSAXParserDelegate(BaseSAXParserHandler mainParser, InteractiveCatalog interactiveCatalog, boolean parseDownloadableResources) {
		super(mainParser);
		
		this.interactiveCatalog = interactiveCatalog;
		this.parseDownloadableResources = parseDownloadableResources;
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Matches on the local name alone, so namespace and prefix make no difference; every other
		// start tag is ignored here.
		if (localName.equals("interactiveCatalog")) {
			mainParser.pushServiceHandlerDelegate(new SAXInteractiveCatalogDelegate(mainParser, interactiveCatalog, parseDownloadableResources));
		}
	}
}
