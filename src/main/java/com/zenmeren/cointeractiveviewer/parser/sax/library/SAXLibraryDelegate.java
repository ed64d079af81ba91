/*
 * Builds a Library model from the library section of a SAX document. It runs as one delegate on
 * the main handler's delegate stack. Start tags for nested structures (visual templates, catalogs
 * and child catalogs, variables, social configuration, subscriptions, action rules) create a model
 * object, attach it to the library and push a delegate to fill it. Plain elements are gathered as
 * text through characters and written to the library in endElement. When the delegate is about to
 * be popped, beforePopDelegate fills a default resources path, drops banners for other languages,
 * applies the publication limit and resets the library's stack.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.library;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.io.Variable;
import com.zenmeren.cointeractiveviewer.model.library.ActionRule;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryBanner;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibrarySocialConfiguration;
import com.zenmeren.cointeractiveviewer.model.library.LibrarySubscription;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.SAXVariableDelegate;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXLibraryDelegate extends BaseSAXParserDelegate {

    /**
     * Holds the text of the element being closed. endElement clears it at its end, so text does
     * not carry over to the next element unless a parse call there throws first.
     */
    private StringBuilder text = new StringBuilder();

    /**
     * One instance is reused for every variable tag; each start tag only swaps in the Variable it
     * fills.
     */
    private SAXVariableDelegate variableDelegate;
    /**
     * Reused for every catalog and child tag, so its catalog stack is shared across the whole
     * library and lets a child find its enclosing catalog.
     */
    private SAXLibraryCatalogDelegate libraryCatalogDelegate;

    private Library library;
    /**
     * Read by endElement to decide whether the buffer is trimmed before the value is dispatched by
     * tag name.
     */
    private boolean performTrim = true;

    /**
     * Both reusable child delegates share the same main handler. The catalog delegate is bound to
     * this library, so the catalogs it fills belong to it.
     */
    public SAXLibraryDelegate(BaseSAXParserHandler mainParser, Library library) {
        super(mainParser);
        this.library = library;
        this.libraryCatalogDelegate = new SAXLibraryCatalogDelegate(mainParser, library);
        this.variableDelegate = new SAXVariableDelegate(mainParser);
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

        // This is set again on every start tag, so only the androidStoreId text keeps its
        // whitespace here. That value is trimmed and normalised in endElement instead.
        this.performTrim = !localName.equals("androidStoreId");

        if (localName.equals("visualTemplate")) {
            // A new visual template delegate is made for each visualTemplate tag, so no state
            // carries between templates.
            SAXVisualTemplateDelegate delegate = new SAXVisualTemplateDelegate(this.mainParser, this.library);
            this.mainParser.pushServiceHandlerDelegate(delegate);
        } else if (localName.equals("downloadableResource")) {
            // A downloadable resource is read entirely from the tag's attributes, so no delegate
            // is pushed and no text is needed.
            this.library.getDownloadableResources().add(CatalogParserUtils.processDownloadableResourceElement(atts));
        } else if (localName.equals("catalog")) {
            // For a top-level catalog the parent is cleared and the catalog is appended to the
            // shared stack, where later child tags find it as the last entry.
            LibraryCatalog libraryCatalog = new LibraryCatalog(this.library);
            this.libraryCatalogDelegate.setLibraryCatalog(libraryCatalog);
            this.libraryCatalogDelegate.getLibraryCatalogsStack().add(libraryCatalog);
            this.libraryCatalogDelegate.setParentLibraryCatalog(null);
            this.mainParser.pushServiceHandlerDelegate(this.libraryCatalogDelegate);
        } else if (localName.equals("child")) {
            // A child's parent is the last stack entry, read before the child is appended. For
            // example, with stack [A], child B gets parent A and the stack becomes [A, B]. With an
            // empty stack, get(size - 1) throws IndexOutOfBoundsException.
            LibraryCatalog libraryCatalog = new LibraryCatalog(this.library);
            this.libraryCatalogDelegate.setLibraryCatalog(libraryCatalog);
            this.libraryCatalogDelegate.setParentLibraryCatalog(this.libraryCatalogDelegate.getLibraryCatalogsStack().get(this.libraryCatalogDelegate.getLibraryCatalogsStack().size() - 1));
            this.libraryCatalogDelegate.getLibraryCatalogsStack().add(libraryCatalog);
            this.mainParser.pushServiceHandlerDelegate(this.libraryCatalogDelegate);
        } else if (localName.equals("variable")) {
            // The variable is added to the library before it is filled, so it is in the list even
            // if its element has no content.
            Variable variable = new Variable();
            this.library.getVariables().add(variable);
            this.variableDelegate.setVariable(variable);
            this.mainParser.pushServiceHandlerDelegate(this.variableDelegate);
        } else if (localName.equals("socialConfiguration")) {
            // Each socialConfiguration tag replaces the library's configuration with a fresh one.
            LibrarySocialConfiguration librarySocialConfiguration = new LibrarySocialConfiguration();
            this.library.setLibrarySocialConfiguration(librarySocialConfiguration);
            SAXLibrarySocialConfigurationDelegate delegate = new SAXLibrarySocialConfigurationDelegate(this.mainParser, this.library, librarySocialConfiguration);
            this.mainParser.pushServiceHandlerDelegate(delegate);
        } else if (localName.equals("appleSubscription")) {
            // Each appleSubscription tag appends another subscription rather than replacing one.
            LibrarySubscription subscription = new LibrarySubscription();
            this.library.getAllSubscriptions().add(subscription);
            SAXLibrarySubscriptionDelegate delegate = new SAXLibrarySubscriptionDelegate(this.mainParser, this.library, subscription);
            this.mainParser.pushServiceHandlerDelegate(delegate);
        } else if(localName.equals("actionRule")){
            // Each actionRule tag appends a new rule to the library's list and gives it its own
            // delegate.
            ActionRule actionRule = new ActionRule();
            this.library.getActionRules().add(actionRule);
            SAXLibraryActionRuleDelegate delegate = new SAXLibraryActionRuleDelegate(this.mainParser, this.library, actionRule);
            this.mainParser.pushServiceHandlerDelegate(delegate);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (this.performTrim) {
            // The buffer is replaced in place by its trimmed copy, so every branch below reads the
            // trimmed value.
            this.text.replace(0, this.text.length(), this.text.toString().trim());
        }

        // Only the first matching branch runs. An unmatched tag name changes nothing, but its text
        // is still cleared below.
        if (localName.equals("title")) {
            this.library.setTitle(this.text.toString());
        } else if (localName.equals("appUrl")) {
            this.library.setAppUrl(this.text.toString());
        } else if (localName.equals("baseUrl")) {
            this.library.setBaseUrl(this.text.toString());
        } else if (localName.equals("libraryId")) {
            this.library.setLibraryId(this.text.toString());
        } else if (localName.equals("version")) {
            this.library.setVersion(this.text.toString());
        } else if (localName.equals("baseUrl")) {
            this.library.setBaseUrl(this.text.toString());
        } else if (localName.equals("horizontalIndex")) {
            // Boolean.parseBoolean is true only for "true" in any case; empty or other text gives
            // false.
            this.library.setHorizontalIndex(Boolean.parseBoolean(this.text.toString()));
        } else if (localName.equals("verticalIndex")) {
            this.library.setVerticalIndex(Boolean.parseBoolean(this.text.toString()));
        } else if (localName.equals("compressedResources")) {
            this.library.setCompressedResources(Boolean.parseBoolean(this.text.toString()));
        } else if (localName.equals("libraryViewControllerClassName")) {
            this.library.setLibraryActivityClassName(this.text.toString());
        } else if (localName.equals("checksum")) {
            this.library.setChecksum(this.text.toString());
        } else if (localName.equals("resourcesFilePath")) {
            this.library.setResourcesPath(CatalogParserUtils.processCatalogPathWithLibraryLoadInfo(this.text.toString(), this.library.getLibraryLoadInfo()));
        } else if (localName.equals("sandboxMode")) {
            this.library.setSandboxMode(Boolean.parseBoolean(this.text.toString()));
        } else if (localName.equals("androidBackButtonMode")) {
            this.library.setAndroidBackButtonMode(CatalogParserUtils.processAndroidBackButtonMode(this.text.toString()));
        } else if (localName.equals("enableAnalytics")) {
            this.library.setEnableAnalytics(Boolean.parseBoolean(this.text.toString()));
        } else if (localName.equals("enableAnalyticsIDFACollection")) {
            this.library.setEnableAnalyticsIDFACollection(Boolean.parseBoolean(this.text.toString()));
        } else if (localName.equals("analyticsUserIdDimension")) {
            // Integer.parseInt throws NumberFormatException on empty or non-numeric text. The
            // buffer is then not cleared, because the setLength call below is skipped.
            this.library.setAnalyticsUserIdDimension(Integer.parseInt(this.text.toString()));
        } else if (localName.equals("analyticsId")) {
            this.library.setAnalyticsId(this.text.toString());
        } else if (localName.equals("singleIssueApp")) {
            this.library.setSingleIssueApp(Boolean.parseBoolean(this.text.toString()));
        } else if (localName.equals("expandPagesXml")) {
            this.library.setExpandPagesXml(Boolean.parseBoolean(this.text.toString()));
        } else if (localName.equals("enableRemoteControl")) {
            this.library.setEnableRemoteControl(Boolean.parseBoolean(this.text.toString()));
        } else if (localName.equals("enableVoiceRecognition")) {
            this.library.setEnableVoiceRecognition(Boolean.parseBoolean(this.text.toString()));
        } else if (localName.equals("autoStart")) {
            this.library.setAutoStart(Boolean.parseBoolean(this.text.toString()));
        } else if (localName.equals("deviceLanguage")) {
            // deviceLanguage and viewType append to lists, so repeated tags accumulate. The
            // single-value setters keep the last value seen.
            this.library.getLanguages().add(this.text.toString());
        } else if (localName.equals("defaultLanguage")) {
            this.library.setDefaultLanguage(this.text.toString());
        } else if (localName.equals("viewType")) {
            this.library.getViewTypes().add(this.text.toString());
        } else if (localName.equals("image")) {
            // The same path is used twice: resolved against the library into an image container,
            // and stored unchanged as the relative path.
            this.library.setLibraryImageContainer(ImageContainer.getImageWithRelativePathInLibrary(this.text.toString(), this.library));
            this.library.setRelativeImagePath(this.text.toString());
        } else if (localName.equals("indexSortType")) {
            this.library.setIndexSortType(CatalogParserUtils.processIndexSortType(this.text.toString()));
        } else if (localName.equals("androidStoreId")) {
            // This text skipped the generic trim, so it is trimmed here and CRLF pairs become LF
            // before decoding. For example, " ab\r\ncd " becomes "ab\ncd".
            String androidStoreIdCrypted = this.text.toString().trim().replaceAll("\r\n", "\n");
            this.library.setGooglePlayLicenseKey(CatalogParserUtils.decodeStringForLibrary(this.library, androidStoreIdCrypted));
        } else if (localName.equals("installUrlAppVersionAndroid")) {
            this.library.setInstallUrlAppVersion(this.text.toString());
        } else if (localName.equals("minimumAppVersionAndroid")) {
            this.library.setMinimumAppVersion(this.text.toString());
        } else if (localName.equals("adMobAdUnitId")) {
            this.library.setAdMobAdUnitId(this.text.toString());
        } else if (localName.equals("adMobTestDevices")) {
            this.library.setAdMobTestDevices(this.text.toString());
        } else if (localName.equals("cdsRecoverPasswordUrl")) {
            this.library.setCdsRecoverPasswordUrl(this.text.toString());
        } else if (localName.equals("cdsCreateNewUserUrl")) {
            this.library.setCdsCreateNewUserUrl(this.text.toString());
        } else if (localName.equals("translationsUrl")) {
            // The translations location is resolved as a resource path within this library before
            // it is stored.
            this.library.setTranslationsPath(CatalogParserUtils.processResourcePathInLibrary(this.text.toString(), library));
        }

        // Clearing the buffer after every closing tag keeps the text of one element out of the
        // next.
        this.text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Chunks are kept whole and the collected value is trimmed once in endElement, so a
        // split such as "a " and "b" still gives "a b".
        this.text.append(new String(ch, start, length));
    }

    @Override
    public void beforePopDelegate() {
        super.beforePopDelegate();

        // When no resourcesFilePath element was seen, the path is derived from the library id. For
        // example, id "lib1" gives "lib1-resources.zip", which is then processed with the
        // library's load info. A null id gives "null-resources.zip".
        if (this.library.getResourcesPath() == null) {
            String resourcesPath = String.format("%1$s-resources.zip", this.library.getLibraryId());
            this.library.setResourcesPath(CatalogParserUtils.processCatalogPathWithLibraryLoadInfo(resourcesPath, this.library.getLibraryLoadInfo()));
        }
        this.removeInvalidBanners();

        //Si se ha indicado un límite de publicaciones a cargar, vamos a borrar del modelo las publicaciones de modo que quede como mucho el número máximo.
        //Esta comprobación solo se va a hacer sobre biblioteca
        if (this.library.getLimitPublications() != null) {
            // Each pass removes the entry at index limit of getAllDescendantCatalogs, so the first
            // limit entries are kept. The loop runs while more than limit + 1 non-folder catalogs
            // remain. numBefore holds the count from the previous pass, so a pass that removes
            // nothing ends the loop instead of repeating.
            int numBefore = 0;
            while (this.library.getAllDescendantCatalogsNotFolder().size() > (this.library.getLimitPublications() + 1) && numBefore != this.library.getAllDescendantCatalogsNotFolder().size()){
                numBefore = this.library.getAllDescendantCatalogsNotFolder().size();
                LibraryCatalog libraryCatalog = this.library.getAllDescendantCatalogs().get(this.library.getLimitPublications().intValue());
                // The catalog is detached from whichever holds it: its parent catalog, else its
                // parent intelligent folder, else the library itself.
                if (libraryCatalog.getParentCatalog() != null) {
                    libraryCatalog.getParentCatalog().removeCatalog(libraryCatalog);
                } else if (libraryCatalog.getParentIntelligentFolder() != null) {
                    libraryCatalog.getParentIntelligentFolder().removeCatalog(libraryCatalog);
                }
                else {
                    library.removeCatalog(libraryCatalog);
                }
            }
        }
        // The stack is reset last, after all pruning is done.
        this.library.resetStack();
    }

    /**
     * Banners are first collected and removed afterwards, which avoids changing the banner lists
     * while they are being iterated. A banner with a null language is kept for every language. If
     * the current language is null, every banner that has a language is removed, because
     * equals(null) is false. Each marked banner is removed from both lists, and Collection.remove
     * does nothing on a list that lacks it.
     */
    private void removeInvalidBanners() {

        String currentLanguage = this.library.getCurrentLanguage();
        ArrayList<LibraryBanner> bannersToDelete = new ArrayList<>();

        //Para los banners horizontales, marcamos para borrar los banners que solo deban mostrarse en otros idiomas
        for (LibraryBanner banner : this.library.getHorizontalBanners()) {
            if ((banner.getLanguage() != null) && !banner.getLanguage().equals(currentLanguage)) {
                bannersToDelete.add(banner);
            }
        }

        //Para los vertical banners, marcamos para borrar los banners que solo deban mostrarse en otros idiomas
        for (LibraryBanner banner : this.library.getVerticalBanners()) {
            if ((banner.getLanguage() != null) && !banner.getLanguage().equals(currentLanguage)) {
                bannersToDelete.add(banner);
            }
        }

        //Hacemos el borrado de todos
        for (LibraryBanner bannerToDelete : bannersToDelete) {
            this.library.getVerticalBanners().remove(bannerToDelete);
            this.library.getHorizontalBanners().remove(bannerToDelete);
        }
    }
}
