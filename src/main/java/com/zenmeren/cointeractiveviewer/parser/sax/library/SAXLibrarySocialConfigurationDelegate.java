/*
 * Fills one LibrarySocialConfiguration, which the library delegate has already created and
 * attached, from the text of its child elements. Start tags are ignored. characters collects text,
 * and endElement trims it, stores it in the field that matches the closing tag, then clears the
 * buffer. The four sharer tags append to lists, so repeated tags add entries. The other tags
 * overwrite a single value, so the last occurrence wins.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.library;

import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibrarySocialConfiguration;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXLibrarySocialConfigurationDelegate extends BaseSAXParserDelegate {

    /**
     * Holds the text of the current element. It is emptied after every closing tag.
     */
    private StringBuilder text = new StringBuilder();

    private Library library;

    private LibrarySocialConfiguration librarySocialConfiguration;

    /**
     * The configuration object comes from the caller, which has already set it on the library, so
     * fields written here show up on the library directly.
     */
    public SAXLibrarySocialConfigurationDelegate(BaseSAXParserHandler mainParser, Library library, LibrarySocialConfiguration librarySocialConfiguration) {
        super(mainParser);
        this.library = library;
        this.librarySocialConfiguration = librarySocialConfiguration;
    }

    /**
     * Every value here is element text, so start tags and their attributes carry nothing this
     * delegate reads.
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The buffer is trimmed before dispatch on every closing tag, including names that match
        // no branch.
        this.text.replace(0, this.text.length(), this.text.toString().trim());
        if (localName.equals("appName")) {
            this.librarySocialConfiguration.setAppName(this.text.toString());
        } else if (localName.equals("appUrl")) {
            this.librarySocialConfiguration.setAppUrl(this.text.toString());
        }
        else if (localName.equals("appUrlShort")) {
            this.librarySocialConfiguration.setAppUrlShort(this.text.toString());
        } else if (localName.equals("facebookAPIKey")) {
            this.librarySocialConfiguration.setFacebookAPIKey(this.text.toString());
        } else if (localName.equals("twitterConsumerKey")) {
            this.librarySocialConfiguration.setTwitterConsumerKey(this.text.toString());
        } else if (localName.equals("twitterSecret")) {
            this.librarySocialConfiguration.setTwitterSecret(this.text.toString());
        } else if (localName.equals("twitterCallbackUrl")) {
            this.librarySocialConfiguration.setTwitterCallbackUrl(this.text.toString());
        } else if (localName.equals("showActionSheetMoreButton")) {
            // Only "true" in any case turns the button on; empty or other text gives false.
            this.librarySocialConfiguration.setShowActionSheetMoreButton(Boolean.parseBoolean(this.text.toString()));
        } else if (localName.equals("shareTextCatalog")) {
            this.librarySocialConfiguration.setShareCatalogText(this.text.toString());
        } else if (localName.equals("shareTitleCatalog")) {
            this.librarySocialConfiguration.setShareCatalogTitle(this.text.toString());
        } else if (localName.equals("shareTextCatalogTwitter")) {
            this.librarySocialConfiguration.setShareCatalogTwitterText(this.text.toString());
        } else if (localName.equals("urlSharer")) {
            // Each sharer tag is converted by CatalogParserUtils.processSharer and appended as one
            // entry to its own list.
            this.librarySocialConfiguration.getUrlSharers().add(CatalogParserUtils.processSharer(this.text.toString()));
        } else if (localName.equals("imageSharer")) {
            this.librarySocialConfiguration.getImageSharers().add(CatalogParserUtils.processSharer(this.text.toString()));
        } else if (localName.equals("textSharer")) {
            this.librarySocialConfiguration.getTextSharers().add(CatalogParserUtils.processSharer(this.text.toString()));
        } else if (localName.equals("fileSharer")) {
            this.librarySocialConfiguration.getFileSharers().add(CatalogParserUtils.processSharer(this.text.toString()));
        }
        // Clearing here keeps one element's text out of the next element's value.
        this.text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Chunks are appended as they arrive; the whole value is trimmed when its element closes.
        this.text.append(ch, start, length);
    }
}
