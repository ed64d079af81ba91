/*
 * Fills one LibrarySubscription, which the library delegate has already created and added to the
 * library's subscription list, from the text of its child elements. characters collects text, and
 * endElement trims it and converts it where needed through CatalogParserUtils or Integer.parseInt.
 * endElement then stores the value and clears the buffer. catalogId tags link the subscription to
 * catalogs the library can resolve by id.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.library;

import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibrarySubscription;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXLibrarySubscriptionDelegate extends BaseSAXParserDelegate {

    private StringBuilder text = new StringBuilder();
    /**
     * Used only to resolve catalogId values into catalogs of this library.
     */
    private Library library;
    private LibrarySubscription librarySubscription;

    public SAXLibrarySubscriptionDelegate(BaseSAXParserHandler mainParser, Library library, LibrarySubscription librarySubscription) {
        super(mainParser);
        this.library = library;
        this.librarySubscription = librarySubscription;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // Every value is trimmed before dispatch, so surrounding whitespace never reaches the
        // subscription.
        this.text.replace(0, this.text.length(), this.text.toString().trim());
        if (localName.equals("subscriptionId")) {
            this.librarySubscription.setSubscriptionId(this.text.toString());
        } else if (localName.equals("name")) {
            this.librarySubscription.setName(this.text.toString());
        } else if (localName.equals("androidProductId")) {
            // The Android product id is stored as the subscription's sku.
            this.librarySubscription.setSku(this.text.toString());
        } else if (localName.equals("appleDuration")) {
            this.librarySubscription.setDuration(CatalogParserUtils.processSubscriptionDuration(this.text.toString()));
        } else if (localName.equals("numLastCatalogs")) {
            // Integer.parseInt throws NumberFormatException on empty or non-numeric text. The
            // buffer is then not cleared, because the setLength call below is skipped.
            this.librarySubscription.setNumLastCatalogs(Integer.parseInt(this.text.toString()));
        } else if (localName.equals("validCatalogsType")) {
            this.librarySubscription.setValidCatalogsType(CatalogParserUtils.processValidCatalogsType(this.text.toString()));
        } else if (localName.equals("description")) {
            this.librarySubscription.setSubscriptionDescription(this.text.toString());
        } else if (localName.equals("catalogId")) {
            // Each catalogId tag adds at most one catalog. An id the library cannot resolve
            // returns null and is skipped without error.
            LibraryCatalog libraryCatalog = this.library.getCatalogWithId(this.text.toString());
            if (libraryCatalog != null) {
                this.librarySubscription.addValidCatalog(libraryCatalog);
            }
        }

        // The buffer is cleared after every closing tag, whichever branch ran.
        this.text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Chunks are appended whole, so whitespace where the parser splits a value is kept; the
        // value is trimmed once in endElement.
        this.text.append(ch, start, length);
    }
}
