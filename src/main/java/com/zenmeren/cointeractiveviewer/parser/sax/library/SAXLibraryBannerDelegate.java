/*
 * Fills one LibraryBanner from the text of its child elements. Each end element goes through a
 * cycle: collect the text, trim it, match the local name to a setter, then clear the buffer. The
 * stored library is used only to resolve the image path relative to that library.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.library;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryBanner;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXLibraryBannerDelegate extends BaseSAXParserDelegate {

	private StringBuilder text = new StringBuilder();
	
	private Library library;
	
	private LibraryBanner libraryBanner;
	
	public SAXLibraryBannerDelegate(BaseSAXParserHandler mainParser, Library library, LibraryBanner libraryBanner) {
		super(mainParser);
		this.library = library;
		this.libraryBanner = libraryBanner;
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		this.text.replace(0, this.text.length(), this.text.toString().trim());
		if (localName.equals("url")) {
			this.libraryBanner.setUrl(this.text.toString());
		} else if (localName.equals("width")) {
			this.libraryBanner.setWidth(Integer.parseInt(this.text.toString()));
		} else if (localName.equals("height")) {
			this.libraryBanner.setHeight(Integer.parseInt(this.text.toString()));
		} else if (localName.equals("image")) {
			// The path is resolved against the stored Library, so the delegate must be given the
			// Library that owns the catalog holding this banner.
			this.libraryBanner.setImageContainer(ImageContainer.getImageWithRelativePathInLibrary(this.text.toString(), this.library));
		} else if (localName.equals("language")) {
			// A language left null keeps the banner for every language. Once set,
			// SAXLibraryCatalogDelegate later removes the banner unless the value equals the
			// library's current language.
			this.libraryBanner.setLanguage(this.text.toString());
		} else if (localName.equals("useInAllCategories")) {
			this.libraryBanner.setUseInAllCategories(Boolean.parseBoolean(this.text.toString()));
		}
		// Cleared after every end element so the next field starts from an empty buffer.
		text.setLength(0);
	}
 
	@Override
	public void characters(char ch[], int start, int length) { 
		this.text.append(ch, start, length);
	}
}
