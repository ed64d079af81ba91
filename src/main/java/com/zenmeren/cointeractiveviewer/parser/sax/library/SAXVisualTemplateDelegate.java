/*
 * Fills a shared Library object with look-and-feel settings read from SAX events: cell types,
 * button visibility flags, button images, theme colors, info images and banners. Character data
 * gathers in one buffer through characters, and endElement trims it, picks a setter by the
 * element's local name and then empties the buffer. For each horizontalBanner or verticalBanner
 * start tag, startElement creates a LibraryBanner, adds it to the matching list and hands a
 * SAXLibraryBannerDelegate to the main parser with the same Library and banner. When the delegate
 * is about to be popped, beforePopDelegate gives the library a default resources path if it still
 * has none.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.library;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryBanner;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser delegate for the visual template section; it holds no result of its own and writes
 * everything straight into the Library passed to its constructor.
 */
public class SAXVisualTemplateDelegate extends BaseSAXParserDelegate {

    /**
     * Text buffer shared by characters and endElement. It is emptied only at the end of an
     * element, so it can also hold whitespace seen between tags; endElement trims before reading
     * it.
     */
    private StringBuilder text;
    /**
     * Library being filled in place; every branch below mutates this object rather than building a
     * new one.
     */
    private Library library;
    /**
     * Per-instance flags so each banner list is cleared at most once: the first banner start tag
     * empties the list, and later ones only append.
     */
    private boolean horizontalBannersCleared;
    private boolean verticalBannersCleared;

    /**
     * Both clear flags start false, so the first banner of each orientation seen by this delegate
     * will reset that orientation's list.
     */
    public SAXVisualTemplateDelegate(BaseSAXParserHandler mainParser, Library library) {
        super(mainParser);
        this.text = new StringBuilder();
        this.horizontalBannersCleared = false;
        this.verticalBannersCleared = false;
        this.library = library;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // Only the two banner tags need work at start time; every other element in this section is
        // handled entirely in endElement from its text.
        if (localName.equals("horizontalBanner")) {
            // Any banner already in the list, including a placeholder made by a horizontalBanner*
            // element earlier in this section, is dropped by this one-time clear. With three
            // horizontalBanner elements the list ends with exactly the three banners made here.
            if (!horizontalBannersCleared) {
                // prevent duplication with non-dynamic banners
                library.getHorizontalBanners().clear();
                horizontalBannersCleared = true;
            }
            // The banner is added to the list before the child delegate is pushed, so the delegate
            // fills an object the Library already holds and list order follows document order.
            LibraryBanner libraryBanner = new LibraryBanner();
            SAXLibraryBannerDelegate delegate = new SAXLibraryBannerDelegate(mainParser, library, libraryBanner);
            library.getHorizontalBanners().add(libraryBanner);
            mainParser.pushServiceHandlerDelegate(delegate);
        }
        else if (localName.equals("verticalBanner")) {
            // Same one-time clear as for horizontal banners, tracked by its own flag so clearing
            // one orientation never affects the other.
            if (!verticalBannersCleared) {
                // prevent duplication with non-dynamic banners
                library.getVerticalBanners().clear();
                verticalBannersCleared = true;
            }
            // Mirrors the horizontal case: create, append, then push a delegate bound to this
            // banner.
            LibraryBanner libraryBanner = new LibraryBanner();
            SAXLibraryBannerDelegate delegate = new SAXLibraryBannerDelegate(mainParser, library, libraryBanner);
            library.getVerticalBanners().add(libraryBanner);
            mainParser.pushServiceHandlerDelegate(delegate);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // Trims in place so every branch below reads the trimmed value; for example "\n    true  "
        // becomes "true" before Boolean.parseBoolean sees it.
        text.replace(0, text.length(), text.toString().trim());
        // An element whose name matches no branch leaves the Library untouched, but the buffer is
        // still emptied at the end of the method.
        if(localName.equals("horizontalLibraryGridViewCellType")) {
            library.setHorizontalLibraryGridViewCellType(
                    CatalogParserUtils.processHorizontalLibraryGridViewCellType(text.toString()));
        }
        else if(localName.equals("verticalLibraryGridViewCellType")) {
            library.setVerticalLibraryGridViewCellType(
                    CatalogParserUtils.processVerticalLibraryGridViewCellType(text.toString()));
        }
        else if(localName.equals("horizontalLibrarySingleViewCellType")) {
            library.setHorizontalLibrarySingleViewCellType(
                    CatalogParserUtils.processHorizontalLibrarySingleViewCellType(text.toString()));
        }
        else if(localName.equals("verticalLibrarySingleViewCellType")) {
            library.setVerticalLibrarySingleViewCellType(
                    CatalogParserUtils.processVerticalLibrarySingleViewCellType(text.toString()));
        }
        else if(localName.equals("catalogIndexStyle")) {
            // One element sets two class names, both derived from the same trimmed text.
            library.setCatalogIndexClassName(CatalogParserUtils.processCatalogIndexType(text.toString()));
            library.setCatalogIndexSearchClassName(CatalogParserUtils.processCatalogIndexSearchType(text.toString()));
        }
        else if(localName.equals("catalogBookmarksStyle")) {
            library.setCatalogBookmarksClassName(CatalogParserUtils.processCatalogBookmarksType(text.toString()));
        }
        else if(localName.equals("showSubscriptionsButton")) {
            // Boolean.parseBoolean yields true only for "true" in any letter case; an empty or
            // other value gives false.
            library.setShowSubscriptionsButton(Boolean.parseBoolean(text.toString()));
        }
        else if(localName.equals("showChangeLanguageButton")) {
            library.setShowChangeLanguageButton(Boolean.parseBoolean(text.toString()));
        }
        else if(localName.equals("showIndexButton")) {
            library.setShowIndexButton(Boolean.parseBoolean(text.toString()));
        }
        else if(localName.equals("showExitButton")) {
            library.setShowExitButton(Boolean.parseBoolean(text.toString()));
        }
        else if(localName.equals("showBookmarksButton")) {
            library.setShowBookmarksButton(Boolean.parseBoolean(text.toString()));
        }
        else if(localName.equals("showCatalogMenu")) {
            library.setShowCatalogMenu(Boolean.parseBoolean(text.toString()));
        }
        else if(localName.equals("showShareButton")) {
            library.setShowShareButton(Boolean.parseBoolean(text.toString()));
        }
        else if(localName.equals("showPageSlider")) {
            library.setShowPageSlider(Boolean.parseBoolean(text.toString()));
        }
        else if(localName.equals("showSearchButton")) {
            library.setShowSearchButton(Boolean.parseBoolean(text.toString()));
        }
        else if(localName.equals("showQRButton")) {
            library.setShowQRButton(Boolean.parseBoolean(text.toString()));
        }
        else if(localName.equals("horizontalLibraryInfoImage")) {
            // Info images accumulate: each element appends one container, so repeated elements
            // give several images in document order.
            library.getHorizontalInfoImageContainers().add(
                    ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("verticalLibraryInfoImage")) {
            library.getVerticalInfoImageContainers().add(
                    ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if (localName.equals("horizontalBannerImage")) {
            // These horizontalBanner* elements describe one banner by separate fields. A
            // placeholder is created when the list is empty, and each field then updates whatever
            // banner sits at index 0, which may be one built from a horizontalBanner element
            // earlier.
            if (library.getHorizontalBanners().size() == 0) {
                    library.getHorizontalBanners().add(new LibraryBanner(null, null, null));
            }
            // The image path is resolved against the library by
            // ImageContainer.getImageWithRelativePathInLibrary before being stored on the first
            // banner.
            ImageContainer imageContainer = ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library);
            LibraryBanner libraryBanner = library.getHorizontalBanners().get(0);
            libraryBanner.setImageContainer(imageContainer);
        }
        else if (localName.equals("horizontalBannerImageLink")) {
            // Same placeholder rule as the image branch, so the link can come before or after the
            // image and still target the same banner.
            if (library.getHorizontalBanners().size() == 0) {
                library.getHorizontalBanners().add(new LibraryBanner(null, null, null));
            }
            LibraryBanner libraryBanner = library.getHorizontalBanners().get(0);
            // The URL is stored as the trimmed text, with no further parsing.
            libraryBanner.setUrl(text.toString());
        }
        else if (localName.equals("horizontalBannerImageHeight")) {
            // Placeholder guard again; the three horizontal fields all share banner 0.
            if (library.getHorizontalBanners().size() == 0) {
                library.getHorizontalBanners().add(new LibraryBanner(null, null, null));
            }
            LibraryBanner libraryBanner = library.getHorizontalBanners().get(0);
            // Integer.parseInt throws NumberFormatException for empty or non-numeric text such as
            // "120px", and nothing here catches it.
            libraryBanner.setHeight(Integer.parseInt(text.toString()));
        }
        else if (localName.equals("verticalBannerImage")) {
            // Vertical counterpart of the horizontal single-banner fields; it works on index 0 of
            // the vertical list only.
            if (library.getVerticalBanners().size() == 0) {
                library.getVerticalBanners().add(new LibraryBanner(null, null, null));
            }
            ImageContainer imageContainer = ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library);
            LibraryBanner libraryBanner = library.getVerticalBanners().get(0);
            libraryBanner.setImageContainer(imageContainer);
        }
        else if (localName.equals("verticalBannerImageLink")) {
            // Link for the first vertical banner, with a placeholder made when the list is empty.
            if (library.getVerticalBanners().size() == 0) {
                library.getVerticalBanners().add(new LibraryBanner(null, null, null));
            }
            LibraryBanner libraryBanner = library.getVerticalBanners().get(0);
            libraryBanner.setUrl(text.toString());
        }
        else if (localName.equals("verticalBannerImageHeight")) {
            // Height for the first vertical banner; the same NumberFormatException rule applies as
            // for the horizontal height.
            if (library.getVerticalBanners().size() == 0) {
                library.getVerticalBanners().add(new LibraryBanner(null, null, null));
            }
            LibraryBanner libraryBanner = library.getVerticalBanners().get(0);
            libraryBanner.setHeight(Integer.parseInt(text.toString()));
        }
        else if (localName.equals("bannerInterval")) {
            // Interval parsed with Integer.parseInt, so non-integer text throws instead of being
            // ignored.
            library.setBannerInterval(Integer.parseInt(text.toString()));
        }
        else if(localName.equals("libraryHomeButtonImage")) {
            // Each button image element resolves its path relative to the library and replaces any
            // container set before; a repeated element keeps the last one.
            library.setLibraryHomeButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("libraryHomeSelectedButtonImage")) {
            library.setLibraryHomeSelectedButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("libraryDownloadButtonImage")) {
            library.setLibraryDownloadButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("libraryDownloadSelectedButtonImage")) {
            library.setLibraryDownloadSelectedButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("libraryInfoButtonImage")) {
            library.setLibraryInfoButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("libraryInfoSelectedButtonImage")) {
            library.setLibraryInfoSelectedButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("libraryWebButtonImage")) {
            library.setLibraryWebButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("libraryWebSelectedButtonImage")) {
            library.setLibraryWebSelectedButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("librarySearchButtonImage")) {
            library.setLibrarySearchButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("librarySearchSelectedButtonImage")) {
            library.setLibrarySearchSelectedButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("libraryClearSearchButtonImage")) {
            library.setLibraryClearSearchButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("libraryClearSearchSelectedButtonImage")) {
            library.setLibraryClearSearchSelectedButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("libraryChangeLanguageButtonImage")) {
            library.setLibraryChangeLanguageButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("libraryChangeLanguageSelectedButtonImage")) {
            // Same pattern as the other button images; normal and selected variants are separate
            // fields with separate elements.
            library.setLibraryChangeLanguageSelectedButtonImageContainer(
                    ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("librarySubscriptionsButtonImage")) {
            library.setLibrarySubscriptionsButtonImageContainer(
                    ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("librarySubscriptionsSelectedButtonImage")) {
            library.setLibrarySubscriptionsSelectedButtonImageContainer(
                    ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("catalogHomeButtonImage")) {
            // Catalog-screen button images use the same resolve-and-replace rule as the library
            // buttons above.
            library.setCatalogHomeButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("catalogHomeSelectedButtonImage")) {
            library.setCatalogHomeSelectedButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("catalogIndexButtonImage")) {
            library.setCatalogIndexButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("catalogIndexSelectedButtonImage")) {
            library.setCatalogIndexSelectedButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("catalogShareButtonImage")) {
            library.setCatalogShareButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("catalogShareSelectedButtonImage")) {
            library.setCatalogShareSelectedButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("catalogBookmarksButtonImage")) {
            library.setCatalogBookmarksButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("catalogBookmarksSelectedButtonImage")) {
            library.setCatalogBookmarksSelectedButtonImageContainer(
                    ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("catalogSearchButtonImage")) {
            library.setCatalogSearchButtonImageContainer(ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("catalogSearchSelectedButtonImage")) {
            library.setCatalogSearchSelectedButtonImageContainer(
                    ImageContainer.getImageWithRelativePathInLibrary(text.toString(), library));
        }
        else if(localName.equals("toolbarTintColor")) {
            // Theme colors are converted by CatalogParserUtils.parseColor; whatever it returns is
            // stored unchanged.
            library.setThemeToolbarTintColor(CatalogParserUtils.parseColor(text.toString()));
        }
        else if(localName.equals("toolbarTintSecondaryColor")) {
            library.setThemeToolbarTintSecondaryColor(CatalogParserUtils.parseColor(text.toString()));
        }
        else if(localName.equals("toolbarBackgroundColor")) {
            library.setThemeToolbarBackgroundColor(CatalogParserUtils.parseColor(text.toString()));
        }
        else if(localName.equals("listCatalogsBackgroundColor")) {
            library.setThemeListCatalogsBackgroundColor(CatalogParserUtils.parseColor(text.toString()));
        }
        else if(localName.equals("catalogTitleColor")) {
            library.setThemeCatalogTitleColor(CatalogParserUtils.parseColor(text.toString()));
        }
        else if(localName.equals("catalogDescriptionColor")) {
            library.setThemeCatalogDescriptionColor(CatalogParserUtils.parseColor(text.toString()));
        }
        else if(localName.equals("catalogButtonColor")) {
            library.setThemeCatalogButtonColor(CatalogParserUtils.parseColor(text.toString()));
        }
        else if(localName.equals("separatorLineColor")) {
            // Like the other color elements, a later occurrence overwrites an earlier value.
            library.setThemeSeparatorLineColor(CatalogParserUtils.parseColor(text.toString()));
        }
        else if(localName.equals("singleIssueDownloaderTextColor")) {
            library.setThemeSingleIssueDownloaderTextColor(CatalogParserUtils.parseColor(text.toString()));
        }
        else if(localName.equals("singleIssueDownloaderBackgroundColor")) {
            library.setThemeSingleIssueDownloaderBackgroundColor(CatalogParserUtils.parseColor(text.toString()));
        }
        else if(localName.equals("singleIssueDownloaderButtonsColor")) {
            library.setThemeSingleIssueDownloaderButtonsColor(CatalogParserUtils.parseColor(text.toString()));
        }

        // Emptied here rather than in startElement, so text from one element never carries into
        // the next element's value.
        text.setLength(0);
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // A single text node can arrive across several callbacks. The chunks are concatenated
        // whole and only trimmed and read at endElement.
        text.append(ch, start, length);
    }

    /**
     * Runs when this delegate is about to leave the main parser, after all of its elements have
     * been seen.
     */
    @Override
    public void beforePopDelegate() {
        // The superclass step runs first, before the library is given its default path.
        super.beforePopDelegate();
        // A path already set, whether by this section or elsewhere, is kept; only a null path is
        // filled. For libraryId 42 the name passed on is "42-resources.zip", together with the
        // library's load info.
        if (library.getResourcesPath() == null) {
            library.setResourcesPath(
                    CatalogParserUtils.processCatalogPathWithLibraryLoadInfo(
                            String.format("%s-resources.zip", library.getLibraryId()),
                            library.getLibraryLoadInfo()));
        }
    }
}
