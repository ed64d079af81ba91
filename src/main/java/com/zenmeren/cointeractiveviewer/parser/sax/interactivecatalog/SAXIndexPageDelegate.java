/*
 * Delegate pushed while one index entry is open; it maps each child element's closing tag to a
 * setter on the current CatalogIndexPage. Character data builds up between tags and is trimmed and
 * consumed at the end tag. Image paths are resolved through the entry's catalog, so
 * setCatalogIndexPage must be called first with a page whose catalog is set.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogIndexPage;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills one entry of a custom index: the page it opens, its title, description and index images.
 * One instance is reused, re-targeted by setCatalogIndexPage before each push.
 */
public class SAXIndexPageDelegate extends BaseSAXParserDelegate {

	private CatalogIndexPage catalogIndexPage;
	/**
	 * Collects character data since the last closing tag and is cleared at every endElement.
	 */
	private StringBuilder text = new StringBuilder();

	public SAXIndexPageDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	/**
	 * The entry's catalog must be set, as image paths are resolved against it.
	 */
	public void setCatalogIndexPage(CatalogIndexPage catalogIndexPage) {
		this.catalogIndexPage = catalogIndexPage;
	}

	/**
	 * Attributes are not used. All values come from element text.
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Trimmed in place so the XML's line breaks and indentation do not reach the values.
		// Example: "\n  Summer  \n" becomes "Summer".
		text.replace(0, text.length(), text.toString().trim());
		// Elements not listed here are ignored, but their text is still cleared below.
		if (localName.equals("page")) {
			// The 0-based number of the page it opens, as for GoToPageAction. parseInt throws on
			// empty or non-numeric text.
			catalogIndexPage.setNumPage(Integer.parseInt(text.toString()));
		} else if (localName.equals("title")) {
			// An empty element gives an empty title, not null.
			catalogIndexPage.setTitle(text.toString());
		} else if (localName.equals("description")) {
			catalogIndexPage.setPageDescription(text.toString());
		} else if (localName.equals("horizontalIndexImage")) {
			// The trimmed text is taken as a path relative to the entry's catalog; the vertical
			// image below is resolved the same way.
			catalogIndexPage
					.setHorizontalIndexImageContainer(ImageContainer
							.getImageWithRelativePathInInteractiveCatalog(
									text.toString(), catalogIndexPage.getCatalog()));
		} else if (localName.equals("verticalIndexImage")) {
			catalogIndexPage
					.setVerticalIndexImageContainer(ImageContainer
							.getImageWithRelativePathInInteractiveCatalog(
									text.toString(), catalogIndexPage.getCatalog()));
		}

		// Cleared at every end tag, so a closed child's text never leaks into the next value.
		text.setLength(0);
	}

	@Override
	public void characters(char ch[], int start, int length) {
		// SAX may split one element's text over several calls; appending collects all of them.
		text.append(ch, start, length);
	}
}
