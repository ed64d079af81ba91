/*
 * Builds one LibraryCatalog from its XML element, including nested child catalogs and banners, and
 * attaches it to its parent catalog or to the library. Start elements for child, horizontalBanner
 * and verticalBanner create a new model object and push a delegate for it on the main handler.
 * Every other field is set from its trimmed text at its end element. Nested catalog delegates
 * share one stack list, and each child catalog is appended to it before its delegate is pushed.
 * beforePopDelegate removes the last entry, defaults the publish date, filters banners by language
 * and attaches the catalog only if it matches the device type and current language.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.library;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.downloader.folder.IntelligentFolderManager;
import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.library.CatalogType;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryBanner;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;
import com.zenmeren.commons.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXLibraryCatalogDelegate extends BaseSAXParserDelegate {

	/**
	 * Created on the first child element and reused for every later child of this catalog. Its
	 * catalog and parent fields are therefore overwritten for each sibling.
	 */
	private SAXLibraryCatalogDelegate childLibraryCatalogDelegate;

	private LibraryCatalog libraryCatalog;
	/**
	 * Null for a top-level catalog; beforePopDelegate then adds the catalog to the library rather
	 * than to a parent.
	 */
	private LibraryCatalog parentLibraryCatalog;
	private StringBuilder text = new StringBuilder();

	private Library library;

	/**
	 * Used as a stack of the catalogs being parsed, innermost last. setLibraryCatalogsStack
	 * replaces it with the parent's list so every nesting depth shares one list.
	 */
	private ArrayList<LibraryCatalog> libraryCatalogsStack;

	public SAXLibraryCatalogDelegate(BaseSAXParserHandler mainParser, Library library) {
		super(mainParser);
		this.library = library;
		this.libraryCatalogsStack = new ArrayList<LibraryCatalog>();
	}

	public ArrayList<LibraryCatalog> getLibraryCatalogsStack() {
		return libraryCatalogsStack;
	}

	public void setLibraryCatalogsStack(ArrayList<LibraryCatalog> libraryCatalogsStack) {
		this.libraryCatalogsStack = libraryCatalogsStack;
	}

	public void setLibraryCatalog(LibraryCatalog libraryCatalog) {
		this.libraryCatalog = libraryCatalog;		
	}
	
	public LibraryCatalog getParentLibraryCatalog() {
		return parentLibraryCatalog;
	}

	public void setParentLibraryCatalog(LibraryCatalog parentLibraryCatalog) {
		this.parentLibraryCatalog = parentLibraryCatalog;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equals("child")) {
			if (this.childLibraryCatalogDelegate == null) {
				// The child gets this delegate's list instead of the fresh one from its
				// constructor, so appends and removals at every depth act on the same list.
				this.childLibraryCatalogDelegate = new SAXLibraryCatalogDelegate(this.mainParser, library);
				this.childLibraryCatalogDelegate.setLibraryCatalogsStack(libraryCatalogsStack);
			}

			// Example: a catalog with two child elements creates two LibraryCatalog objects in
			// turn. Each is appended to the shared list and handed to the same child delegate,
			// with this catalog as its parent.
			LibraryCatalog childLibraryCatalog = new LibraryCatalog(this.library);
			this.childLibraryCatalogDelegate.getLibraryCatalogsStack().add(childLibraryCatalog);
			this.childLibraryCatalogDelegate.setLibraryCatalog(childLibraryCatalog);
			// Set on each child because this delegate's own catalog changes whenever this delegate
			// is itself reused for a sibling.
			this.childLibraryCatalogDelegate.setParentLibraryCatalog(this.libraryCatalog);
			this.mainParser.pushServiceHandlerDelegate(this.childLibraryCatalogDelegate);

		} else if (localName.equals("horizontalBanner")) {
			LibraryBanner libraryBanner = new LibraryBanner();
			// The banner is added to the catalog at its start element, before any of its fields
			// are read. removeInvalidBanners may drop it later once its language is known.
			SAXLibraryBannerDelegate libraryBannerDelegate = new SAXLibraryBannerDelegate(this.mainParser, this.libraryCatalog.getLibrary(), libraryBanner);
			this.libraryCatalog.getHorizontalBanners().add(libraryBanner);
			this.mainParser.pushServiceHandlerDelegate(libraryBannerDelegate);
		} else if (localName.equals("verticalBanner")) {
			LibraryBanner libraryBanner = new LibraryBanner();
			SAXLibraryBannerDelegate libraryBannerDelegate = new SAXLibraryBannerDelegate(this.mainParser, this.libraryCatalog.getLibrary(), libraryBanner);
			this.libraryCatalog.getVerticalBanners().add(libraryBanner);
			this.mainParser.pushServiceHandlerDelegate(libraryBannerDelegate);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Surrounding whitespace is trimmed once the whole element text has been collected.
		this.text.replace(0, this.text.length(), this.text.toString().trim());
		if (localName.equals("catalogType")) {
			this.libraryCatalog.setCatalogType(CatalogParserUtils.processCatalogType(this.text.toString()));
		} else if (localName.equals("title")) {
			this.libraryCatalog.setTitle(this.text.toString());
		} else if (localName.equals("subtitle")) {
			this.libraryCatalog.setSubtitle(this.text.toString());
		} else if (localName.equals("description")) {
			this.libraryCatalog.setCatalogDescription(this.text.toString());
		} else if (localName.equals("catalogId")) {
			this.libraryCatalog.setCatalogId(this.text.toString());
		} else if (localName.equals("allowArchive")) {
			this.libraryCatalog.setAllowArchive(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("catalogProtected")) {
			this.libraryCatalog.setCatalogProtected(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("version")) {
			this.libraryCatalog.setVersion(this.text.toString());
		} else if (localName.equals("fullscreen")) {
			this.libraryCatalog.setFullscreen(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("enableTapNavigation")) {
			this.libraryCatalog.setEnableTapNavigation(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("androidProductId")) {
			this.libraryCatalog.setSku(this.text.toString());
		} else if (localName.equals("size")) {
			// An empty size element is skipped instead of failing in Long.parseLong, so that
			// element leaves size untouched.
			if (this.text.toString().length() > 0) {
				this.libraryCatalog.setSize(Long.parseLong(this.text.toString()));	
			}
		} else if (localName.equals("path")) {
			// Both the raw path and a form rewritten using the library load info are kept.
			this.libraryCatalog.setOriginalPath(this.text.toString());
			this.libraryCatalog.setPath(CatalogParserUtils.processCatalogPathWithLibraryLoadInfo(this.text.toString(), this.library.getLibraryLoadInfo()));
		} else if (localName.equals("checksum")) {
			this.libraryCatalog.setChecksum(this.text.toString());
		} else if (localName.equals("showIndexButton")) {
			this.libraryCatalog.setShowIndexButton(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("showPageSlider")) {
			this.libraryCatalog.setShowPageSlider(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("showExitButton")) {
			this.libraryCatalog.setShowExitButton(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("showBookmarksButton")) {
			this.libraryCatalog.setShowBookmarksButton(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("showCatalogMenu")) {
			this.libraryCatalog.setShowCatalogMenu(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("showShareButton")) {
			this.libraryCatalog.setShowShareButton(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("enableRemoteControl")) {
			this.libraryCatalog.setEnableRemoteControl(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("enableVoiceRecognition")) {
			this.libraryCatalog.setEnableVoiceRecognition(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("enableVoiceChangePage")) {
			this.libraryCatalog.setEnableVoiceChangePage(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("numPages")) {
			// Unlike size, this field has no empty check, so empty or non-numeric text makes
			// Integer.parseInt throw.
			this.libraryCatalog.setNumPages(Integer.parseInt(this.text.toString()));
		} else if (localName.equals("intelligentFolderUrl")) {
			this.libraryCatalog.setIntelligentFolderUrl(this.text.toString());
		} else if (localName.equals("downloadableResourcesChecksum")) {
			this.libraryCatalog.setDownloadableResourcesChecksum(this.text.toString());
		} else if (localName.equals("changePageMode")) {
			this.libraryCatalog.setChangePageMode(CatalogParserUtils.processChangePageMode(this.text.toString()));
		} else if (localName.equals("androidBackButtonMode")) {
			this.libraryCatalog.setAndroidBackButtonMode(CatalogParserUtils.processAndroidBackButtonMode(this.text.toString()));
		} else if (localName.equals("autoStart")) {
			this.libraryCatalog.setAutoStart(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("publishDate")) {
			this.libraryCatalog.setPublishDate(CatalogParserUtils.parseDate(this.text.toString()));
		} else if (localName.equals("deviceLanguage")) {
			// deviceLanguage and deviceType can repeat; each occurrence adds one entry to the list
			// that isValidCatalog checks.
			this.libraryCatalog.getLanguages().add(this.text.toString());
		} else if (localName.equals("deviceType")) {
			this.libraryCatalog.getDeviceTypes().add(this.text.toString());
		} else if (localName.equals("horizontalImage")) {
			this.libraryCatalog.setHorizontalImageContainer(ImageContainer.getImageWithRelativePathInLibrary(this.text.toString(), this.library));
		} else if (localName.equals("verticalImage")) {
			this.libraryCatalog.setVerticalImageContainer(ImageContainer.getImageWithRelativePathInLibrary(this.text.toString(), this.library));
		} else if (localName.equals("backImage")) {
			this.libraryCatalog.setBackImageContainer(ImageContainer.getImageWithRelativePathInLibrary(this.text.toString(), this.library));
		} else if (localName.equals("enableTextSearch")) {
			this.libraryCatalog.setEnableTextSearch(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("minimumAppVersionAndroid")) {
			this.libraryCatalog.setMinimumAppVersion(this.text.toString());	
		} else if (localName.equals("useAsRoot")) {
			this.libraryCatalog.setUseAsRoot(Boolean.parseBoolean(this.text.toString()));	
		} else if (localName.equals("requireLogin")) {
			this.libraryCatalog.setRequireLogin(Boolean.parseBoolean(this.text.toString()));	
		} else if (localName.equals("downloadCatalogResourcesOnDemand")) {
			this.libraryCatalog.setDownloadCatalogResourcesOnDemand(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("url")) {
			this.libraryCatalog.setUrl(this.text.toString());	
		} else if (localName.equals("catalogWebType")) {
			this.libraryCatalog.setCatalogWebType(CatalogParserUtils.processCatalogWebType(this.text.toString()));	
		} else if (localName.equals("catalogVideoType")) {
			this.libraryCatalog.setCatalogVideoType(CatalogParserUtils.processCatalogVideoType(this.text.toString()));	
		} else if (localName.equals("enableShare")) {
			this.libraryCatalog.setEnableShare(Boolean.parseBoolean(this.text.toString()));	
		} else if (localName.equals("showTitle")) {
			this.libraryCatalog.setShowTitle(Boolean.parseBoolean(this.text.toString()));	
		} else if (localName.equals("showNavigationBar")) {
			this.libraryCatalog.setShowNavigationBar(Boolean.parseBoolean(this.text.toString()));	
		} else if (localName.equals("showAndroidZoomControls")) {
			this.libraryCatalog.setShowAndroidZoomControls(Boolean.parseBoolean(this.text.toString()));	
		} else if (localName.equals("backgroundColor")) {
			this.libraryCatalog.setBackgroundColor(CatalogParserUtils.parseColor(this.text.toString()));	
		}
		// Cleared after every end element so each field starts from an empty buffer.
		text.setLength(0);
	}

	@Override
	public void characters(char ch[], int start, int length) { 
		// Chunks are appended as they arrive and trimmed together when the element ends.
		this.text.append(ch, start, length);
	}

	@Override
	public void beforePopDelegate() {
		super.beforePopDelegate();

		// A catalog that had no publishDate gets the current time when it is finished, so the
		// value is not null after this point.
		if (this.libraryCatalog.getPublishDate() == null) {
			this.libraryCatalog.setPublishDate(new Date());
		}

		// Removes the innermost entry, which is this catalog as long as each catalog was appended
		// exactly once. On an empty list this throws IndexOutOfBoundsException.
		this.libraryCatalogsStack.remove(this.libraryCatalogsStack.size()-1);

		// Banners are pruned before the validity check, so a catalog that is rejected is pruned as
		// well.
		this.removeInvalidBanners();

		// A rejected catalog is not attached anywhere. Its children were already added to it when
		// they finished, so the whole subtree is left out of the library.
		if (this.isValidCatalog()){
			if (this.parentLibraryCatalog != null) {
				this.parentLibraryCatalog.addChildCatalog(this.libraryCatalog);
			}	else {
				this.library.addCatalog(this.libraryCatalog);
			}

			// Only intelligent folder catalogs that passed validation are filled from the cached
			// folder content.
			if (this.libraryCatalog.getCatalogType().equals(CatalogType.INTELLIGENT_FOLDER)) {
				IntelligentFolderManager intelligentFolderManager = new IntelligentFolderManager();
				intelligentFolderManager.fillLibraryWithCacheIntelligentFolder(this.libraryCatalog);
			}
		}
	}

	/**
	 * Drops each banner whose language is set and differs from the library's current language;
	 * banners with no language stay. Example: with current language "es", a banner tagged "en" is
	 * removed, while an untagged one and one tagged "es" are kept.
	 */
	private void removeInvalidBanners() {
		String currentLanguage = this.library.getCurrentLanguage();
		ArrayList<LibraryBanner> bannersToDelete = new ArrayList<>();
		for (LibraryBanner libraryBanner : this.libraryCatalog.getHorizontalBanners()) {
			if (libraryBanner.getLanguage() != null && !libraryBanner.getLanguage().equals(currentLanguage)) {
				bannersToDelete.add(libraryBanner);
			}
		}
		for (LibraryBanner libraryBanner : this.libraryCatalog.getVerticalBanners()) {
			if (libraryBanner.getLanguage() != null && !libraryBanner.getLanguage().equals(currentLanguage)) {
				bannersToDelete.add(libraryBanner);
			}
		}		

		// Removal happens after both loops because removing inside a for-each would throw
		// ConcurrentModificationException. Each banner is removed from both lists, which does
		// nothing on the list that lacks it.
		for (LibraryBanner bannerToDelete : bannersToDelete) {
			this.libraryCatalog.getVerticalBanners().remove(bannerToDelete);
			this.libraryCatalog.getHorizontalBanners().remove(bannerToDelete);
		}

	}

	private boolean isValidCatalog() {
		return this.isValidCatalogWithDeviceType() && this.isValidCatalogWithLanguages();
	}

	/**
	 * Example: types [ANDROID_TABLET] on a phone give false, while [ALL_ANDROID] or an empty list
	 * give true on any device.
	 */
	private boolean isValidCatalogWithDeviceType() {
		if (this.libraryCatalog.getDeviceTypes().size() == 0 || this.libraryCatalog.getDeviceTypes().contains("ALL") || this.libraryCatalog.getDeviceTypes().contains("ALL_ANDROID")) {
			return true;
		}
		// Tablet detection uses the application instance through DeviceUtils, so the result
		// depends on the device the parse runs on.
		if (DeviceUtils.isTablet(COInteractiveViewerApplication.getInstance())) {
			return this.libraryCatalog.getDeviceTypes().contains("ANDROID_TABLET");
		} else {
			return this.libraryCatalog.getDeviceTypes().contains("ANDROID_MOBILE");
		}
	}

	/**
	 * An empty list or "ALL" accepts any language. Otherwise the current language must appear
	 * exactly, since contains uses equals, so "en" does not match "en_US".
	 */
	private boolean isValidCatalogWithLanguages() {
		String currentLanguage = this.library.getCurrentLanguage();
		if (this.libraryCatalog.getLanguages().size() == 0 || this.libraryCatalog.getLanguages().contains("ALL")) {
			return true;
		}
		if (this.libraryCatalog.getLanguages().contains(currentLanguage)) {
			return true;
		}

		return false;
	}
}
