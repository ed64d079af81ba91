/*
 * Holds one library's configuration: display flags, theme colours, button images, banners,
 * subscriptions and its tree of catalogs. It also keeps per-library state in the application cache
 * under keys built from the library id, and some of those keys also use the version. The catalog
 * list passes through getDirectValidCatalogs, which may narrow allCatalogs using publication infos
 * stored in the cache, and the descendant, search, SKU, sort and index methods all read from that
 * result. A stack of catalogs chooses which catalogs form the current index; that index is
 * computed lazily into indexCatalogs and thrown away whenever the stack changes or the list is
 * refiltered. libraryId, and for some keys version, must be set before any cache-backed method is
 * called, or the keys are built with "null" in them.
 */
package com.zenmeren.cointeractiveviewer.model.library;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplicationCache;
import com.zenmeren.cointeractiveviewer.cds.webservice.validapplicationpublications.CDSValidApplicationPublicationInfo;
import com.zenmeren.cointeractiveviewer.downloader.folder.IntelligentFolderManager;
import com.zenmeren.cointeractiveviewer.model.AndroidBackButtonMode;
import com.zenmeren.cointeractiveviewer.model.DownloadableResource;
import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.io.Variable;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;
import com.zenmeren.cointeractiveviewer.utils.COAppI18n;
import com.zenmeren.commons.utils.FileUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two instances are equal when their libraryId values match; no other field takes part in equals
 * or hashCode.
 */
public class Library {
	
	public static final String VIEW_TYPE_GRID="GRID";
	public static final String VIEW_TYPE_SINGLE="SINGLE";
	/**
	 * The constructor uses this name for both catalogIndexClassName and
	 * catalogIndexSearchClassName, so index and search open the same class until a setter replaces
	 * either one.
	 */
	public static final String DEFAULT_CATALOG_INDEX_CLASS_NAME="CatalogIndexViewController";
	public static final String DEFAULT_CATALOG_BOOMARKS_CLASS_NAME="CatalogBookmarksViewController";
	
	private String libraryId;
	private String title;
	private String version;
	private String checksum;
	private String baseUrl;
	private String appUrl;
	private String adMobAdUnitId;
	private String minimumAppVersion;
	private String installUrlAppVersion;
	private String relativeImagePath;
	private String translationsPath;
	private String catalogIndexClassName;
	private String catalogIndexSearchClassName;
	private String catalogBookmarksClassName;
	private String libraryActivityClassName;
	private String adMobTestDevices;
	private String googlePlayLicenseKey;
	/**
	 * Filled by whoever parses the library; the constructor only creates it empty.
	 */
	private ArrayList<String> viewTypes;
	private ArrayList<String> languages;
	/**
	 * Built once, on the first call to getLanguageCodes, from languages and the app's translated
	 * languages. Later calls to setLanguages do not rebuild it.
	 */
	private ArrayList<String> languageCodes;
	/**
	 * Image for the library itself, as opposed to the many button images that follow, which come
	 * in pairs of a normal and a selected state.
	 */
	private ImageContainer libraryImageContainer;
	private ImageContainer libraryHomeButtonImageContainer;
	private ImageContainer libraryHomeSelectedButtonImageContainer;
	private ImageContainer libraryDownloadButtonImageContainer;
	private ImageContainer libraryDownloadSelectedButtonImageContainer;
	private ImageContainer libraryInfoButtonImageContainer;
	private ImageContainer libraryInfoSelectedButtonImageContainer;
	private ImageContainer libraryWebButtonImageContainer;
	private ImageContainer libraryWebSelectedButtonImageContainer;
	private ImageContainer libraryClearSearchButtonImageContainer;
	private ImageContainer libraryClearSearchSelectedButtonImageContainer;
	private ImageContainer librarySearchButtonImageContainer;
	private ImageContainer librarySearchSelectedButtonImageContainer;
	private ImageContainer librarySubscriptionsButtonImageContainer;
	private ImageContainer librarySubscriptionsSelectedButtonImageContainer;
	private ImageContainer libraryChangeLanguageButtonImageContainer;
	private ImageContainer libraryChangeLanguageSelectedButtonImageContainer;
	private ImageContainer catalogHomeButtonImageContainer;
	private ImageContainer catalogHomeSelectedButtonImageContainer;
	private ImageContainer catalogIndexButtonImageContainer;
	private ImageContainer catalogIndexSelectedButtonImageContainer;
	private ImageContainer catalogShareButtonImageContainer;
	private ImageContainer catalogShareSelectedButtonImageContainer;
	private ImageContainer catalogSearchButtonImageContainer;
	private ImageContainer catalogSearchSelectedButtonImageContainer;
	private ImageContainer catalogBookmarksButtonImageContainer;
	private ImageContainer catalogBookmarksSelectedButtonImageContainer;
	private ArrayList<ImageContainer> horizontalInfoImageContainers;
	private ArrayList<ImageContainer> verticalInfoImageContainers;
	private ArrayList<DownloadableResource> downloadableResources;
	/**
	 * Set from outside; nothing in this class reads it.
	 */
	private Library parentLibrary;
	private ArrayList<LibrarySubscription> allSubscriptions;
	/**
	 * Lazily built subset of allSubscriptions holding the entries whose sku is not empty. It is
	 * created on first use of getAndroidSubscriptions and is not refreshed when
	 * setAllSubscriptions runs afterwards.
	 */
	private ArrayList<LibrarySubscription> androidSubscriptions;
	private HorizontalLibraryGridViewCellType horizontalLibraryGridViewCellType;
	private VerticalLibraryGridViewCellType verticalLibraryGridViewCellType;
	private HorizontalLibrarySingleViewCellType horizontalLibrarySingleViewCellType;
	private VerticalLibrarySingleViewCellType verticalLibrarySingleViewCellType;
	/**
	 * Defaults to 5 in the constructor; the value is only stored and returned here.
	 */
	private Integer bannerInterval;
	//The index catalogs. It changes depending on the stack
	private ArrayList<LibraryCatalog> indexCatalogs;
	/**
	 * Null until keepPublicationsWithInfos runs. While it is null, getDirectValidCatalogs either
	 * builds it or hands back allCatalogs itself.
	 */
	private ArrayList<LibraryCatalog> directValidCatalogs;
	/**
	 * Top-level catalogs in the order addCatalog received them. Folders keep their own children,
	 * so nested catalogs are reached through the folder entries here.
	 */
	private ArrayList<LibraryCatalog> allCatalogs;
	private boolean allowArchive;
	private boolean horizontalIndex;
	private boolean verticalIndex;
	private boolean compressedResources;
	private boolean useSocialSharing;
	private boolean sandboxMode;
	private boolean enableAnalytics;
	private boolean enableAnalyticsIDFACollection;
	private Integer analyticsUserIdDimension;
	private boolean singleIssueApp;
	private boolean expandPagesXml;
	private boolean enableRemoteControl;
	private boolean autoStart;
	private boolean enableVoiceRecognition;
	private String cdsRecoverPasswordUrl;
	private String cdsCreateNewUserUrl;
	private String appStoreSharedSecret;
	private String analyticsId;
	private String defaultLanguage;
    private Integer themeToolbarTintColor;
    private Integer themeToolbarTintSecondaryColor;
    private Integer themeToolbarBackgroundColor;
    private Integer themeListCatalogsBackgroundColor;
    private Integer themeCatalogTitleColor;
    private Integer themeCatalogDescriptionColor;
    private Integer themeCatalogButtonColor;
    private Integer themeSeparatorLineColor;
    private Integer themeSingleIssueDownloaderTextColor;
    private Integer themeSingleIssueDownloaderBackgroundColor;
    private Integer themeSingleIssueDownloaderButtonsColor;
	private ArrayList<ActionRule> actionRules;
	private LibrarySocialConfiguration librarySocialConfiguration;
	private ArrayList<Variable> variables;
	private Integer toolbarColor;
	private Integer browserToolbarColor;
	private Integer backgroundColor;
	private Integer toolbarCurrentPageTintColor;
	private Integer toolbarShareTintColor;
	private Bitmap toolbarMenuIcon;
	private Bitmap toolbarShareIcon;
	private Bitmap toolbarIndexIcon;
	private IndexSortType indexSortType;
	private AndroidBackButtonMode androidBackButtonMode;
	private boolean showSubscriptionsButton;
	private boolean showIndexButton;
	private boolean showExitButton;
	private boolean showPageSlider;
	private boolean showBookmarksButton;
	private boolean showCatalogMenu;
	private boolean showShareButton;
	private boolean showSearchButton;
	private boolean showQRButton;
	private boolean showChangeLanguageButton;
	private ArrayList<LibraryBanner> horizontalBanners;
    private ArrayList<LibraryBanner> verticalBanners;
	/**
	 * Set in the constructor to the shared libraries directory. getLocalDir and the other path
	 * methods call the static getLibrariesLocalResourcesDir instead of reading this field.
	 */
	private File librariesDirectory;
	private String resourcesPath;
	/**
	 * Decides in getDirectValidCatalogs whether cached publication infos apply.
	 * markUpdateAskedIfCachedInfo dereferences it without a null check.
	 */
	private LibraryLoadInfo libraryLoadInfo;
	/**
	 * The last element is the head. The index, the current banners and the root-catalog checks all
	 * read that last element.
	 */
	private ArrayList<LibraryCatalog> catalogsStack;
	
	/**
	 * Sets the defaults that parsing may later override. Because it resolves the libraries
	 * directory through COInteractiveViewerApplication.getInstance(), the application instance
	 * must exist before any Library is built.
	 */
	public Library(){
		this.horizontalLibraryGridViewCellType=HorizontalLibraryGridViewCellType.NORMAL;
		this.verticalLibraryGridViewCellType=VerticalLibraryGridViewCellType.NORMAL;
		this.horizontalLibrarySingleViewCellType=HorizontalLibrarySingleViewCellType.NORMAL;
		this.verticalLibrarySingleViewCellType=VerticalLibrarySingleViewCellType.NORMAL;
		this.catalogIndexClassName=DEFAULT_CATALOG_INDEX_CLASS_NAME;
		this.catalogIndexSearchClassName=DEFAULT_CATALOG_INDEX_CLASS_NAME;
		this.indexSortType=IndexSortType.MANUAL;
		this.showSubscriptionsButton=true;
		this.showIndexButton=true;
		this.showExitButton=true;
		this.showBookmarksButton=true;
		this.showCatalogMenu=true;
		this.showShareButton=true;
		this.showPageSlider=false;
		this.showSearchButton=false;
		this.showChangeLanguageButton=false;
		this.showQRButton=false;
		this.androidBackButtonMode=AndroidBackButtonMode.STANDARD;
		// Only the full lists are created here. directValidCatalogs, indexCatalogs,
		// androidSubscriptions and languageCodes stay null so their getters compute them on first
		// use.
		this.allCatalogs=new ArrayList<LibraryCatalog>();
	    this.allSubscriptions=new ArrayList<LibrarySubscription>();
	    this.viewTypes=new ArrayList<String>();
	    this.languages=new ArrayList<String>();
	    this.catalogsStack=new ArrayList<LibraryCatalog>();
	    this.horizontalInfoImageContainers=new ArrayList<ImageContainer>();
	    this.verticalInfoImageContainers=new ArrayList<ImageContainer>();
	    this.downloadableResources=new ArrayList<DownloadableResource>();
	    this.variables=new ArrayList<Variable>();
	    this.actionRules=new ArrayList<ActionRule>();
	    this.toolbarColor=Color.GRAY;
        this.browserToolbarColor=Color.BLACK;
	    this.backgroundColor=Color.BLACK;
	    // mkdirs also creates any missing parent folders. A false result is ignored, so the
	    // directory may still be absent after construction.
	    this.librariesDirectory=getLibrariesLocalResourcesDir();
	    if(!this.librariesDirectory.exists()){
	    	this.librariesDirectory.mkdirs();
	    }
	    this.showSubscriptionsButton=true;
        this.horizontalBanners=new ArrayList<LibraryBanner>();
        this.verticalBanners=new ArrayList<LibraryBanner>();
        this.bannerInterval=5;
        // Default colors
        themeToolbarTintColor = CatalogParserUtils.parseColor("#000000");
        themeToolbarTintSecondaryColor = CatalogParserUtils.parseColor("#00A99D");
        themeToolbarBackgroundColor = CatalogParserUtils.parseColor("#F2F2F2");
        themeListCatalogsBackgroundColor = CatalogParserUtils.parseColor("#4D4D4D");
        themeCatalogTitleColor = CatalogParserUtils.parseColor("#FFFFFF");
        themeCatalogDescriptionColor = CatalogParserUtils.parseColor("#B3B3B3");
        themeCatalogButtonColor = CatalogParserUtils.parseColor("#FFFFFF");
        themeSeparatorLineColor = CatalogParserUtils.parseColor("#FFFFFF");
        themeSingleIssueDownloaderTextColor = CatalogParserUtils.parseColor("#4D4D4D");
        themeSingleIssueDownloaderBackgroundColor = CatalogParserUtils.parseColor("#FFFFFF");
        themeSingleIssueDownloaderButtonsColor = CatalogParserUtils.parseColor("#E6E6E6");
	}

    /**
     * Returns the catalogs the user may see. With no load info, or a load info that does not use
     * CDS, the result is allCatalogs itself, the live list and not a copy, and nothing is cached,
     * so the check repeats on each call. Under CDS with parseable infos in the cache,
     * keepPublicationsWithInfos filters once and stores the result; later calls return that stored
     * list without reading the cache again. Example: allCatalogs [A, B, C], and the stored infos
     * reject B, so the first call stores and returns [A, C].
     */
    public ArrayList<LibraryCatalog> getDirectValidCatalogs() {
        if (directValidCatalogs == null) {
            if (libraryLoadInfo != null && libraryLoadInfo.useCDS()) {
                // The cached JSON is parsed here and, if it parses, parsed a second time on the
                // next line. A missing or malformed value yields null and falls back to
                // allCatalogs.
                if (getValidApplicationPublicationInfos() != null) {
                    keepPublicationsWithInfos(getValidApplicationPublicationInfos());
                } else {
                    return allCatalogs;
                }
            } else {
                return allCatalogs;
            }
        }
        return directValidCatalogs;
    }
	
	/*******************************************************************************
	 ****** GETTERS AND SETTERS
	 ********************************************************************************/
	
	public String getResourcesPath() {
		return resourcesPath;
	}

	public void setResourcesPath(String resourcesPath) {
		this.resourcesPath = resourcesPath;
	}

	public ArrayList<LibrarySubscription> getAllSubscriptions() {
		return allSubscriptions;
	}

	/**
	 * Replaces the list, but an androidSubscriptions list already built from the old one stays in
	 * use.
	 */
	public void setAllSubscriptions(ArrayList<LibrarySubscription> allSubscriptions) {
		this.allSubscriptions = allSubscriptions;
	}

	/**
	 * Keeps only subscriptions with a non-empty sku. Example: skus "a", "" and null give a
	 * one-element list. The list is built once and returned as the same object afterwards.
	 */
	public ArrayList<LibrarySubscription> getAndroidSubscriptions() {
		if(androidSubscriptions==null){
			androidSubscriptions=new ArrayList<LibrarySubscription>();
			for(LibrarySubscription librarySubscription:allSubscriptions){
				if(!StringUtils.isEmpty(librarySubscription.getSku())) androidSubscriptions.add(librarySubscription);
			}
		}
		return androidSubscriptions;
	}

	public ArrayList<String> getLanguages() {
		return languages;
	}

	/**
	 * Replacing the languages here does not change languageCodes once getLanguageCodes has built
	 * it.
	 */
	public void setLanguages(ArrayList<String> languages) {
		this.languages = languages;
	}

	public String getLibraryId() {
		return libraryId;
	}

	public void setLibraryId(String libraryId) {
		this.libraryId = libraryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public boolean isSandboxMode() {
		return sandboxMode;
	}

	public void setSandboxMode(boolean sandboxMode) {
		this.sandboxMode = sandboxMode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<String> getViewTypes() {
		return viewTypes;
	}

	public void setViewTypes(ArrayList<String> viewTypes) {
		this.viewTypes = viewTypes;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public Integer getToolbarColor() {
		return toolbarColor;
	}

	public void setToolbarColor(Integer toolbarColor) {
		this.toolbarColor = toolbarColor;
	}

	public Integer getBrowserToolbarColor() {
		return browserToolbarColor;
	}

	public void setBrowserToolbarColor(Integer browserToolbarColor) {
		this.browserToolbarColor = browserToolbarColor;
	}

	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Integer backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public boolean isAllowArchive() {
		return allowArchive;
	}

	public void setAllowArchive(boolean allowArchive) {
		this.allowArchive = allowArchive;
	}

    public LibrarySocialConfiguration getLibrarySocialConfiguration() {
        return librarySocialConfiguration;
    }

    public void setLibrarySocialConfiguration(LibrarySocialConfiguration librarySocialConfiguration) {
        this.librarySocialConfiguration = librarySocialConfiguration;
    }

    public boolean isHorizontalIndex() {
		return horizontalIndex;
	}

	public void setHorizontalIndex(boolean horizontalIndex) {
		this.horizontalIndex = horizontalIndex;
	}

	public boolean isVerticalIndex() {
		return verticalIndex;
	}

	public void setVerticalIndex(boolean verticalIndex) {
		this.verticalIndex = verticalIndex;
	}

	public boolean isCompressedResources() {
		return compressedResources;
	}

	public void setCompressedResources(boolean compressedResources) {
		this.compressedResources = compressedResources;
	}

	public boolean isUseSocialSharing() {
		return useSocialSharing;
	}

	public void setUseSocialSharing(boolean useSocialSharing) {
		this.useSocialSharing = useSocialSharing;
	}

	public String getAppStoreSharedSecret() {
		return appStoreSharedSecret;
	}

	public void setAppStoreSharedSecret(String appStoreSharedSecret) {
		this.appStoreSharedSecret = appStoreSharedSecret;
	}

	public Library getParentLibrary() {
		return parentLibrary;
	}

	public void setParentLibrary(Library parentLibrary) {
		this.parentLibrary = parentLibrary;
	}

	public LibraryLoadInfo getLibraryLoadInfo() {
		return libraryLoadInfo;
	}

	public void setLibraryLoadInfo(LibraryLoadInfo libraryLoadInfo) {
		this.libraryLoadInfo = libraryLoadInfo;
	}

	public String getLibraryActivityClassName() {
		return libraryActivityClassName;
	}

	public void setLibraryActivityClassName(String libraryActivityClassName) {
		this.libraryActivityClassName = libraryActivityClassName;
	}

	/**
	 * Changing this field with the setter does not move getLocalDir, getLocalResourcesDir or
	 * getLocalCatalogsDir, which derive their paths from the static directory method.
	 */
	public File getLibrariesDirectory() {
		return librariesDirectory;
	}

	public void setLibrariesDirectory(File librariesDirectory) {
		this.librariesDirectory = librariesDirectory;
	}

	public String getChecksum()  {
		return checksum;
	}
	
	public String getAnalyticsId() {
		return analyticsId;
	}

	public void setAnalyticsId(String analyticsId) {
		this.analyticsId = analyticsId;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public Integer getToolbarShareTintColor() {
		return toolbarShareTintColor;
	}

	public void setToolbarShareTintColor(Integer toolbarShareTintColor) {
		this.toolbarShareTintColor = toolbarShareTintColor;
	}

	public Integer getToolbarCurrentPageTintColor() {
		return toolbarCurrentPageTintColor;
	}

	public void setToolbarCurrentPageTintColor(Integer toolbarCurrentPageTintColor) {
		this.toolbarCurrentPageTintColor = toolbarCurrentPageTintColor;
	}

	public HorizontalLibraryGridViewCellType getHorizontalLibraryGridViewCellType() {
		return horizontalLibraryGridViewCellType;
	}

	public void setHorizontalLibraryGridViewCellType(
			HorizontalLibraryGridViewCellType horizontalLibraryGridViewCellType) {

		this.horizontalLibraryGridViewCellType = horizontalLibraryGridViewCellType;
	}

	public VerticalLibraryGridViewCellType getVerticalLibraryGridViewCellType() {
		return verticalLibraryGridViewCellType;
	}

	public void setVerticalLibraryGridViewCellType(
			VerticalLibraryGridViewCellType verticalLibraryGridViewCellType) {

		this.verticalLibraryGridViewCellType = verticalLibraryGridViewCellType;
	}

	public HorizontalLibrarySingleViewCellType getHorizontalLibrarySingleViewCellType() {
		return horizontalLibrarySingleViewCellType;
	}

	public void setHorizontalLibrarySingleViewCellType(
			HorizontalLibrarySingleViewCellType horizontalLibrarySingleViewCellType) {

		this.horizontalLibrarySingleViewCellType = horizontalLibrarySingleViewCellType;
	}

	public VerticalLibrarySingleViewCellType getVerticalLibrarySingleViewCellType() {
		return verticalLibrarySingleViewCellType;
	}

	public void setVerticalLibrarySingleViewCellType(
			VerticalLibrarySingleViewCellType verticalLibrarySingleViewCellType) {

		this.verticalLibrarySingleViewCellType = verticalLibrarySingleViewCellType;
	}

	public String getCatalogIndexClassName() {
		return catalogIndexClassName;
	}

	public void setCatalogIndexClassName(String catalogIndexClassName) {
		this.catalogIndexClassName = catalogIndexClassName;
	}

	public String getCatalogIndexSearchClassName() {
		return catalogIndexSearchClassName;
	}

	public void setCatalogIndexSearchClassName(String catalogIndexSearchClassName) {
		this.catalogIndexSearchClassName = catalogIndexSearchClassName;
	}

	public String getCatalogBookmarksClassName() {
		return catalogBookmarksClassName;
	}

	public void setCatalogBookmarksClassName(String catalogBookmarksClassName) {
		this.catalogBookmarksClassName = catalogBookmarksClassName;
	}

	public IndexSortType getIndexSortType() {
		return indexSortType;
	}

	public void setIndexSortType(IndexSortType indexSortType) {
		this.indexSortType = indexSortType;
	}

	public ImageContainer getLibraryImageContainer() {
		return libraryImageContainer;
	}

	public void setLibraryImageContainer(ImageContainer libraryImageContainer) {
		this.libraryImageContainer = libraryImageContainer;
	}

	public Bitmap getToolbarMenuIcon() {
		return toolbarMenuIcon;
	}

	public void setToolbarMenuIcon(Bitmap toolbarMenuIcon) {
		this.toolbarMenuIcon = toolbarMenuIcon;
	}

	public Bitmap getToolbarShareIcon() {
		return toolbarShareIcon;
	}

	public void setToolbarShareIcon(Bitmap toolbarShareIcon) {
		this.toolbarShareIcon = toolbarShareIcon;
	}

	public Bitmap getToolbarIndexIcon() {
		return toolbarIndexIcon;
	}

	public void setToolbarIndexIcon(Bitmap toolbarIndexIcon) {
		this.toolbarIndexIcon = toolbarIndexIcon;
	}

	/**
	 * The list given here is served by getIndexCatalogs until resetIndexCatalog, a stack change or
	 * filterIndexCatalogs replaces it.
	 */
	public void setIndexCatalogs(ArrayList<LibraryCatalog> indexCatalogs) {
		this.indexCatalogs = indexCatalogs;
	}

	public ImageContainer getLibraryHomeButtonImageContainer() {
		return libraryHomeButtonImageContainer;
	}

	public void setLibraryHomeButtonImageContainer(
			ImageContainer libraryHomeButtonImageContainer) {
		
		this.libraryHomeButtonImageContainer = libraryHomeButtonImageContainer;
	}

	public ImageContainer getLibraryHomeSelectedButtonImageContainer() {
		return libraryHomeSelectedButtonImageContainer;
	}

	public void setLibraryHomeSelectedButtonImageContainer(
			ImageContainer libraryHomeSelectedButtonImageContainer) {
		
		this.libraryHomeSelectedButtonImageContainer = libraryHomeSelectedButtonImageContainer;
	}

	public ImageContainer getLibraryDownloadButtonImageContainer() {
		return libraryDownloadButtonImageContainer;
	}

	public void setLibraryDownloadButtonImageContainer(
			ImageContainer libraryDownloadButtonImageContainer) {
		
		this.libraryDownloadButtonImageContainer = libraryDownloadButtonImageContainer;
	}

	public ImageContainer getLibraryDownloadSelectedButtonImageContainer() {
		return libraryDownloadSelectedButtonImageContainer;
	}

	public void setLibraryDownloadSelectedButtonImageContainer(
			ImageContainer libraryDownloadSelectedButtonImageContainer) {
		
		this.libraryDownloadSelectedButtonImageContainer = libraryDownloadSelectedButtonImageContainer;
	}

	public ImageContainer getLibraryInfoButtonImageContainer() {
		return libraryInfoButtonImageContainer;
	}

	public void setLibraryInfoButtonImageContainer(
			ImageContainer libraryInfoButtonImageContainer) {
		
		this.libraryInfoButtonImageContainer = libraryInfoButtonImageContainer;
	}

	public ImageContainer getLibraryInfoSelectedButtonImageContainer() {
		return libraryInfoSelectedButtonImageContainer;
	}

	public void setLibraryInfoSelectedButtonImageContainer(
			ImageContainer libraryInfoSelectedButtonImageContainer) {
		
		this.libraryInfoSelectedButtonImageContainer = libraryInfoSelectedButtonImageContainer;
	}

	public ImageContainer getLibraryWebButtonImageContainer() {
		return libraryWebButtonImageContainer;
	}

	public void setLibraryWebButtonImageContainer(ImageContainer libraryWebButtonImageContainer) {
		this.libraryWebButtonImageContainer = libraryWebButtonImageContainer;
	}

	public ImageContainer getLibraryWebSelectedButtonImageContainer() {
		return libraryWebSelectedButtonImageContainer;
	}

	public void setLibraryWebSelectedButtonImageContainer(
			ImageContainer libraryWebSelectedButtonImageContainer) {
		
		this.libraryWebSelectedButtonImageContainer = libraryWebSelectedButtonImageContainer;
	}

	public ImageContainer getLibrarySubscriptionsButtonImageContainer() {
		return librarySubscriptionsButtonImageContainer;
	}

	public void setLibrarySubscriptionsButtonImageContainer(
			ImageContainer librarySubscriptionsButtonImageContainer) {
		
		this.librarySubscriptionsButtonImageContainer = librarySubscriptionsButtonImageContainer;
	}

	public ImageContainer getLibrarySubscriptionsSelectedButtonImageContainer() {
		return librarySubscriptionsSelectedButtonImageContainer;
	}

	public void setLibrarySubscriptionsSelectedButtonImageContainer(
			ImageContainer librarySubscriptionsSelectedButtonImageContainer) {
		
		this.librarySubscriptionsSelectedButtonImageContainer = librarySubscriptionsSelectedButtonImageContainer;
	}

	public ImageContainer getCatalogHomeButtonImageContainer() {
		return catalogHomeButtonImageContainer;
	}

	public void setCatalogHomeButtonImageContainer(
			ImageContainer catalogHomeButtonImageContainer) {
		
		this.catalogHomeButtonImageContainer = catalogHomeButtonImageContainer;
	}

	public ImageContainer getCatalogHomeSelectedButtonImageContainer() {
		return catalogHomeSelectedButtonImageContainer;
	}

	public void setCatalogHomeSelectedButtonImageContainer(
			ImageContainer catalogHomeSelectedButtonImageContainer) {
		
		this.catalogHomeSelectedButtonImageContainer = catalogHomeSelectedButtonImageContainer;
	}

	public ImageContainer getCatalogIndexButtonImageContainer() {
		return catalogIndexButtonImageContainer;
	}

	public void setCatalogIndexButtonImageContainer(
			ImageContainer catalogIndexButtonImageContainer) {
		
		this.catalogIndexButtonImageContainer = catalogIndexButtonImageContainer;
	}

	public ImageContainer getCatalogIndexSelectedButtonImageContainer() {
		return catalogIndexSelectedButtonImageContainer;
	}

	public void setCatalogIndexSelectedButtonImageContainer(
			ImageContainer catalogIndexSelectedButtonImageContainer) {
		
		this.catalogIndexSelectedButtonImageContainer = catalogIndexSelectedButtonImageContainer;
	}

	public ImageContainer getCatalogShareButtonImageContainer() {
		return catalogShareButtonImageContainer;
	}

	public void setCatalogShareButtonImageContainer(
			ImageContainer catalogShareButtonImageContainer) {
		
		this.catalogShareButtonImageContainer = catalogShareButtonImageContainer;
	}

	public ImageContainer getCatalogShareSelectedButtonImageContainer() {
		return catalogShareSelectedButtonImageContainer;
	}

	public void setCatalogShareSelectedButtonImageContainer(
			ImageContainer catalogShareSelectedButtonImageContainer) {
		
		this.catalogShareSelectedButtonImageContainer = catalogShareSelectedButtonImageContainer;
	}

	public ImageContainer getCatalogSearchButtonImageContainer() {
		return catalogSearchButtonImageContainer;
	}

	public void setCatalogSearchButtonImageContainer(
			ImageContainer catalogSearchButtonImageContainer) {
		
		this.catalogSearchButtonImageContainer = catalogSearchButtonImageContainer;
	}

	public ImageContainer getCatalogSearchSelectedButtonImageContainer() {
		return catalogSearchSelectedButtonImageContainer;
	}

	public void setCatalogSearchSelectedButtonImageContainer(
			ImageContainer catalogSearchSelectedButtonImageContainer) {
		
		this.catalogSearchSelectedButtonImageContainer = catalogSearchSelectedButtonImageContainer;
	}

	public ImageContainer getCatalogBookmarksButtonImageContainer() {
		return catalogBookmarksButtonImageContainer;
	}

	public void setCatalogBookmarksButtonImageContainer(
			ImageContainer catalogBookmarksButtonImageContainer) {
		
		this.catalogBookmarksButtonImageContainer = catalogBookmarksButtonImageContainer;
	}

	public ImageContainer getCatalogBookmarksSelectedButtonImageContainer() {
		return catalogBookmarksSelectedButtonImageContainer;
	}

	public void setCatalogBookmarksSelectedButtonImageContainer(
			ImageContainer catalogBookmarksSelectedButtonImageContainer) {
		
		this.catalogBookmarksSelectedButtonImageContainer = catalogBookmarksSelectedButtonImageContainer;
	}

	public ArrayList<ImageContainer> getHorizontalInfoImageContainers() {
		return horizontalInfoImageContainers;
	}

	public void setHorizontalInfoImageContainers(
			ArrayList<ImageContainer> horizontalInfoImageContainers) {
		
		this.horizontalInfoImageContainers = horizontalInfoImageContainers;
	}

	public ArrayList<ImageContainer> getVerticalInfoImageContainers() {
		return verticalInfoImageContainers;
	}

	public void setVerticalInfoImageContainers(
			ArrayList<ImageContainer> verticalInfoImageContainers) {
		
		this.verticalInfoImageContainers = verticalInfoImageContainers;
	}

	public ArrayList<DownloadableResource> getDownloadableResources() {
		return downloadableResources;
	}

	public void setDownloadableResources(
			ArrayList<DownloadableResource> downloadableResources) {
		
		this.downloadableResources = downloadableResources;
	}

	public boolean isShowSubscriptionsButton() {
		return showSubscriptionsButton;
	}

	public void setShowSubscriptionsButton(boolean showSubscriptionsButton) {
		this.showSubscriptionsButton = showSubscriptionsButton;
	}

	/**
	 * Returns the cached publication limit, or null when none is stored
	 */
	public Integer getLimitPublications() {
		// containsKey is checked first so that a missing key gives null instead of whatever
		// default getInt would return. Callers can therefore tell "no limit stored" apart from a
		// stored number.
		return (COInteractiveViewerApplicationCache.getInstance().containsKey(getLimiputPublicationsKey())) ? COInteractiveViewerApplicationCache.getInstance().getInt(getLimiputPublicationsKey()) : null;
	}

	/**
	 * Stores the publication limit. null removes it
	 */
	public void setLimitPublications(Integer limitPublications) {
		if(limitPublications==null){
			COInteractiveViewerApplicationCache.getInstance().removeKey(getLimiputPublicationsKey());
		}else{
			COInteractiveViewerApplicationCache.getInstance().saveInt(getLimiputPublicationsKey(), limitPublications);
		}
	}
	
	/**
	 * Per-library cache key. Example: libraryId "abc" gives "limit_publications_abc".
	 */
	private String getLimiputPublicationsKey(){
		return String.format("limit_publications_%s",getLibraryId());
	}
	
	/**
	 * Reads the version-specific flag stored under "<libraryId>_<version>". A new version starts
	 * as false until setIsCompletelyDownloaded marks it.
	 */
	public boolean isCompletelyDownloadedThisVersion(){
		return COInteractiveViewerApplicationCache.getInstance().getBoolean(getUniqueLibraryIdWithVersion(), false);
	}
	
	private void setIsCompletelyDownloadedThisVersion(boolean completelyDownloaded){
		COInteractiveViewerApplicationCache.getInstance().saveBoolean(getUniqueLibraryIdWithVersion(),completelyDownloaded);
	}
	
	/**
	 * True if either the current version or any version, through the "library_<libraryId>" key,
	 * was marked. So a library downloaded completely under an earlier version still counts as
	 * downloaded after its version string changes.
	 */
	public boolean isCompletelyDownloaded(){
		return isCompletelyDownloadedThisVersion() || COInteractiveViewerApplicationCache.getInstance().getBoolean(getUniqueLibraryIdWihoutVersion(),false);
	}
	
	/**
	 * Writes both flags together so the version-free key follows the most recent call. Example: id
	 * "abc", version "2", true stores true under "abc_2" and under "library_abc".
	 */
	public void setIsCompletelyDownloaded(boolean completelyDownloaded) {
		setIsCompletelyDownloadedThisVersion(completelyDownloaded);
		COInteractiveViewerApplicationCache.getInstance().saveBoolean(getUniqueLibraryIdWihoutVersion(),completelyDownloaded);
	}

	public boolean hasPreviousTransactions() {
		return COInteractiveViewerApplicationCache.getInstance().getBoolean(getHasPreviousTransactionsId(), false);
	}

	public void setHasPreviousTransactions(boolean hasPreviousTransactions) {
		COInteractiveViewerApplicationCache.getInstance().saveBoolean(getHasPreviousTransactionsId(), hasPreviousTransactions);
	}

	/**
	 * Built from the version-free id, so the flag survives version changes. Example: id "abc"
	 * gives "HAS_PREVIOUS_TRANSACTIONS_library_abc".
	 */
	public String getHasPreviousTransactionsId(){
		return String.format("HAS_PREVIOUS_TRANSACTIONS_%s",getUniqueLibraryIdWihoutVersion());
	}
	
	/**
	 * Clears both download flags, deletes the library's resources folder, and then lets each
	 * descendant catalog archive itself. The descendants come from getDirectValidCatalogs, so
	 * catalogs filtered out by publication infos are not archived here.
	 */
	public void archive(){
		setIsCompletelyDownloadedThisVersion(false);
		setIsCompletelyDownloaded(false);
		FileUtils.deleteDirectory(getLocalResourcesDir(), true);
		for(LibraryCatalog libraryCatalog:getAllDescendantCatalogs()){
			libraryCatalog.archive();
		}
	}
	
	/**
	 * Key for version-bound state. Example: id "abc", version "3" gives "abc_3".
	 */
	public String getUniqueLibraryIdWithVersion(){
		return String.format("%s_%s", getLibraryId(),getVersion());
	}
	public String getUniqueLibraryIdWihoutVersion(){
		return String.format("library_%s", getLibraryId());
	}
	
	/**
	 * Resources sit at <app data>/480Libraries/<libraryId>/resources, which is the folder archive
	 * deletes.
	 */
	public File getLocalResourcesDir(){
		return new File(getLocalDir(),"resources");
	}
	
	public File getLocalDir(){
		return new File(getLibrariesLocalResourcesDir(),getLibraryId());
	}
	
	/**
	 * Sibling of the resources folder under the same per-library directory.
	 */
	public File getLocalCatalogsDir(){
		return new File(getLocalDir(),"catalogs");
	}
	
	/**
	 * Shared parent of every library's folder. The constructor creates it if it is missing.
	 */
	public static File getLibrariesLocalResourcesDir(){
		return new File(COInteractiveViewerApplication.getInstance().getAppDataDir(), "480Libraries");
	}
	
	/**
	 * Linear search of getAllDescendantCatalogs that returns the first catalog whose sku equals
	 * the argument, or null. Catalogs without a sku are skipped, and a null argument never matches
	 * because equals(null) is false.
	 */
	public LibraryCatalog getCatalogWithAndroidSKU(String androidSKU){
		LibraryCatalog libraryCatalog=null;
		for(LibraryCatalog catalog:getAllDescendantCatalogs()){
			if(catalog.getSku()!=null && catalog.getSku().equals(androidSKU)){
				libraryCatalog=catalog;
				break;
			}
		}
		
		return libraryCatalog;
	}
	
	/**
	 * Returns the first descendant whose id equals catalogId, or null. Each descendant must have a
	 * non-null catalog id, because getCatalogId() is dereferenced directly.
	 */
	public LibraryCatalog getCatalogWithId(String catalogId){
		LibraryCatalog libraryCatalog=null;
		for(LibraryCatalog catalog:getAllDescendantCatalogs()){
			if(catalog.getCatalogId().equals(catalogId)){
				libraryCatalog=catalog;
				break;
			}
		}
		
		return libraryCatalog;
	}
	
	/**
	 * Searches only the subscriptions that have a sku. Every one of them must have a non-null
	 * subscription id, since it is dereferenced before the comparison.
	 */
	public LibrarySubscription getAndroidSubscriptionWithId(String subscriptionId){
		LibrarySubscription librarySubscription=null;
		for(LibrarySubscription subscription:getAndroidSubscriptions()){
			if(subscription.getSubscriptionId().equals(subscriptionId)){
				librarySubscription=subscription;
				break;
			}
		}
		
		return librarySubscription;
	}
	
	/**
	 * First subscription with a sku whose sku equals the argument, or null when none does.
	 */
	public LibrarySubscription getAndroidSubscriptionWithSku(String sku){
		LibrarySubscription librarySubscription=null;
		for(LibrarySubscription subscription:getAndroidSubscriptions()){
			if(subscription.getSku()!=null && subscription.getSku().equals(sku)){
				librarySubscription=subscription;
				break;
			}
		}
		
		return librarySubscription;
	}
	
	/**
	 * True as soon as any visible descendant catalog carries a sku. Subscriptions are not
	 * considered, so a library whose only skus are on subscriptions returns false.
	 */
	public boolean isUseGooglePlay(){
		boolean useGooglePlay=false;
		ArrayList<LibraryCatalog> allDescendantCatalogs=getAllDescendantCatalogs();
		for(LibraryCatalog libraryCatalog:allDescendantCatalogs){
			if(libraryCatalog.getSku()!=null){
				useGooglePlay=true;
				break;
			}
		}
		
		return useGooglePlay;
	}
	
	/**
	 * Counts every descendant, folders included, because getAllDescendantCatalogs lists folder
	 * entries as well as their contents.
	 */
	public int getNumCatalogsUnread(){
	    int num=0;
	    for(LibraryCatalog catalog:getAllDescendantCatalogs()){
	        if(!catalog.isRead()){
	            num++;
	        }
	    }
	    return num;
	}
	
	/**
	 * Per-library key under which setLastCatalogUnread stores a sku, not a catalog id.
	 */
	private String getUnreadLibraryKey(){
		return String.format("LAST_CATALOG_UNREAD_SKU_%s",getLibraryId());
	}
	
	/**
	 * Resolves the stored sku back to a catalog. With no stored value the sku is null, nothing
	 * matches, and the result is null; a catalog with no sku can therefore never be found here.
	 */
	public LibraryCatalog getLastCatalogUnread(){
	    String sku = COInteractiveViewerApplicationCache.getInstance().getString(getUnreadLibraryKey());
	    return getCatalogWithAndroidSKU(sku);
	}
	
	/**
	 * The catalog must not be null. Its sku, which may be null, is what gets saved.
	 */
	public void setLastCatalogUnread(LibraryCatalog libraryCatalog){
	    COInteractiveViewerApplicationCache.getInstance().saveString(getUnreadLibraryKey(),libraryCatalog.getSku());
	}
	
	/**
	 * Returns the current index catalogs (depending on catalog stack)
	 */
	public ArrayList<LibraryCatalog> getIndexCatalogs(){
		// Lazily computed and cached. Pushing, popping or resetting the stack and
		// keepPublicationsWithInfos clear the cache, and filterIndexCatalogs replaces it.
		if(indexCatalogs==null){
			indexCatalogs=doGetIndexCatalogs();
		}
		
		return indexCatalogs;
	}
	
	
	/**
	 * Filters the index catalogs with a search string value
	 */
	public void filterIndexCatalogs(String searchFilter) {
		// The search covers every visible descendant, not only the current stack level, so results
		// can come from inside any folder.
		ArrayList<LibraryCatalog> allDescendantCatalogs = getAllDescendantCatalogs();
		ArrayList<LibraryCatalog> filteredCatalogs = new ArrayList<LibraryCatalog>();
		for(LibraryCatalog catalog : allDescendantCatalogs){
			// Case-insensitive substring match on title, subtitle or description, with null fields
			// skipped. An empty filter keeps everything. Catalogs marked useAsRoot are always left
			// out. Example: "sum" matches the title "Summer Issue" because both sides are
			// lowercased.
			if((StringUtils.isEmpty(searchFilter) || (catalog.getTitle()!=null && catalog.getTitle().toLowerCase().contains(searchFilter.toLowerCase()))
					|| (catalog.getSubtitle()!=null && catalog.getSubtitle().toLowerCase().contains(searchFilter.toLowerCase()))
					|| (catalog.getCatalogDescription()!=null && catalog.getCatalogDescription().toLowerCase().contains(searchFilter.toLowerCase()))) && !catalog.isUseAsRoot()){
				filteredCatalogs.add(catalog);
			}
		}
		// The filtered list stays as the index until the next reset; a later getIndexCatalogs call
		// does not undo the search.
		indexCatalogs = filteredCatalogs;
	}
	
	private ArrayList<LibraryCatalog> doGetIndexCatalogs(){
		ArrayList<LibraryCatalog> currentCatalogIndex;
		
		// With an empty stack the index is the library's own top level, sorted by publish date if
		// indexSortType asks for it. For MANUAL it is the list from getDirectValidCatalogs as is,
		// which may be allCatalogs itself.
		if(catalogsStack.size()==0){
			if(indexSortType.equals(IndexSortType.PUBLISH_DATE_NEWEST_FIRST)){
				currentCatalogIndex=getLibraryCatalogsSortedByDateNewestFirst();
			}else if(indexSortType.equals(IndexSortType.PUBLISH_DATE_OLDEST_FIRST)){
				currentCatalogIndex=getLibraryCatalogsSortedByDateOldestFirst();
			}else{
				currentCatalogIndex=getDirectValidCatalogs();
			}
		}else{
			// Otherwise the head of the stack, the most recently pushed catalog, supplies the
			// index, so entering a folder shows that folder's contents.
			LibraryCatalog libraryCatalogHead=catalogsStack.get(catalogsStack.size()-1);
			currentCatalogIndex=libraryCatalogHead.getIndexCatalogs();
		}
		
		return currentCatalogIndex;
	}
	
	/**
	 * Returns all descendant catalogs
	 */
	public ArrayList<LibraryCatalog> getAllDescendantCatalogs(){
		// Fresh list on each call, in depth-first order: each direct catalog comes first and is
		// then followed, when it is a FOLDER or INTELLIGENT_FOLDER, by what that catalog's own
		// getAllDescendantCatalogs returns. Example: direct [F, Z] with F a folder gives [F,
		// descendants of F, Z].
		ArrayList<LibraryCatalog> allCatalogsExpanded=new ArrayList<LibraryCatalog>();		
		for(LibraryCatalog libraryCatalog:getDirectValidCatalogs()){
			allCatalogsExpanded.add(libraryCatalog);
			if(libraryCatalog.getCatalogType().equals(CatalogType.FOLDER) || libraryCatalog.getCatalogType().equals(CatalogType.INTELLIGENT_FOLDER)){
				ArrayList<LibraryCatalog> descendants=libraryCatalog.getAllDescendantCatalogs();
				allCatalogsExpanded.addAll(descendants);
			}
		}
		
		return allCatalogsExpanded;
	}
	
	/**
	 * Returns the direct catalogs that are not folders, plus the descendants of the folders
	 */
	public ArrayList<LibraryCatalog> getAllDescendantCatalogsNotFolder(){
		// Like getAllDescendantCatalogs, except that a top-level folder is replaced by its
		// descendants instead of appearing itself. Example: [F, Z] gives [descendants of F, Z].
		// Whether folders nested deeper appear depends on what
		// LibraryCatalog.getAllDescendantCatalogs returns.
		ArrayList<LibraryCatalog> allCatalogsExpanded=new ArrayList<LibraryCatalog>();		
		for(LibraryCatalog libraryCatalog:getDirectValidCatalogs()){
			if(libraryCatalog.getCatalogType().equals(CatalogType.FOLDER) || libraryCatalog.getCatalogType().equals(CatalogType.INTELLIGENT_FOLDER)){
				ArrayList<LibraryCatalog> descendants=libraryCatalog.getAllDescendantCatalogs();
				allCatalogsExpanded.addAll(descendants);
			}else{
				allCatalogsExpanded.add(libraryCatalog);
			}
		}
		
		return allCatalogsExpanded;
	}
	
	/**
	 * Downloads the empty Intelligent Folders that are not used as root
	 */
	public void downloadIntelligentFolders(){
		// Runs over a list built before the loop, so catalogs added by the downloads are not
		// visited in this pass. An intelligent folder qualifies only when it has no children yet
		// and is not a root.
		for(LibraryCatalog libraryCatalog:getAllDescendantCatalogs()){
			if(libraryCatalog.getCatalogType().equals(CatalogType.INTELLIGENT_FOLDER) && libraryCatalog.getAllChildrenCatalogs().size()==0 && !libraryCatalog.isUseAsRoot()){
				// A new manager for each folder. The folder is first filled from cached data so it
				// shows content while startDownload fetches fresh data.
				IntelligentFolderManager intelligentFolderActivityParser=new IntelligentFolderManager();
				intelligentFolderActivityParser.fillLibraryWithCacheIntelligentFolder(libraryCatalog);
				intelligentFolderActivityParser.startDownload(libraryCatalog);
			}
		}
	}
	
	public ArrayList<LibraryCatalog> getLibraryCatalogsSortedByDateOldestFirst(){
		// Sorts a copy, so the list from getDirectValidCatalogs keeps its order.
		ArrayList<LibraryCatalog> catalogsToSort=new ArrayList<LibraryCatalog>(getDirectValidCatalogs());
    	Collections.sort(catalogsToSort, new Comparator<LibraryCatalog>() {
			@Override
			public int compare(LibraryCatalog lhs, LibraryCatalog rhs) {
				// Ascending by publish date. A catalog without a date compares as smaller, so
				// undated catalogs end up at the front.
				return lhs.getPublishDate()==null?-1:(rhs.getPublishDate()==null?1:lhs.getPublishDate().compareTo(rhs.getPublishDate()));
			}
		});
    	
    	return catalogsToSort;
	}
	
	public ArrayList<LibraryCatalog> getLibraryCatalogsSortedByDateNewestFirst(){
		// Sorts a copy, leaving the source order untouched.
		ArrayList<LibraryCatalog> catalogsToSort=new ArrayList<LibraryCatalog>(getDirectValidCatalogs());
    	Collections.sort(catalogsToSort, new Comparator<LibraryCatalog>() {
			@Override
			public int compare(LibraryCatalog lhs, LibraryCatalog rhs) {
				// Descending: the arguments are swapped in compareTo, so a later date comes first.
				// An undated lhs compares as larger, which moves undated catalogs to the end.
				return lhs.getPublishDate()==null?1:(rhs.getPublishDate()==null?-1:rhs.getPublishDate().compareTo(lhs.getPublishDate()));
			}
		});
    	
    	return catalogsToSort;
	}
	
	public LibraryViewType getCurrentViewType() {
	    LibraryViewType type = null;
	    // The view type is stored by enum name. A missing key gives null, and a stored name that
	    // no longer matches a LibraryViewType constant also gives null because the exception is
	    // swallowed.
	    String currentViewTypeValue = COInteractiveViewerApplicationCache.getInstance().getString(getCurrentViewTypeKey());
        if (currentViewTypeValue != null) {
            try {
                type = LibraryViewType.valueOf(currentViewTypeValue);
            } catch (Exception e) { }
        }
        return type;
	}

    public boolean isShowIndexButton() {
        return showIndexButton;
    }

    public void setShowIndexButton(boolean showIndexButton) {
        this.showIndexButton = showIndexButton;
    }

    public boolean isShowExitButton() {
        return showExitButton;
    }

    public boolean isShowPageSlider() {
        return showPageSlider;
    }
    
    public void setShowPageSlider(boolean showPageSlider) {
		this.showPageSlider=showPageSlider;
	}

    public void setShowExitButton(boolean showExitButton) {
        this.showExitButton = showExitButton;
    }

    public boolean isShowBookmarksButton() {
        return showBookmarksButton;
    }

    public void setShowBookmarksButton(boolean showBookmarksButton) {
        this.showBookmarksButton = showBookmarksButton;
    }

    public boolean isShowCatalogMenu() {
        return showCatalogMenu;
    }

    public void setShowCatalogMenu(boolean showCatalogMenu) {
        this.showCatalogMenu = showCatalogMenu;
    }

    public boolean isShowShareButton() {
        return showShareButton;
    }

    public void setShowShareButton(boolean showShareButton) {
        this.showShareButton = showShareButton;
    }

    /**
     * Stores name(), which getCurrentViewType turns back with valueOf; null removes the key so the
     * getter returns null.
     */
    public void setCurrentViewType(LibraryViewType libraryViewType) {
        if (libraryViewType != null) {
            COInteractiveViewerApplicationCache.getInstance().saveString(getCurrentViewTypeKey(), libraryViewType.name());
        } else {
            COInteractiveViewerApplicationCache.getInstance().removeKey(getCurrentViewTypeKey());
        }
    }
	
	private String getCurrentViewTypeKey(){
		return String.format("CURRENT_VIEW_TYPE_%s",getLibraryId());
	}

	/**
	 * Collects the Android subscriptions whose validCatalogsForLibrary(this) list contains the
	 * catalog. The match relies on LibraryCatalog's equals through contains.
	 */
	public ArrayList<LibrarySubscription> getRelatedAndroidSubscriptionsForCatalog(LibraryCatalog libraryCatalog) {
		ArrayList<LibrarySubscription> relatedSubscriptions=new ArrayList<LibrarySubscription>();
		if(getAndroidSubscriptions()!=null){
			for(LibrarySubscription librarySubscription:getAndroidSubscriptions()){
				if(librarySubscription.validCatalogsForLibrary(this).contains(libraryCatalog)){
					relatedSubscriptions.add(librarySubscription);
				}
			}
		}
		return relatedSubscriptions;
	}

	public ArrayList<CDSValidApplicationPublicationInfo> getValidApplicationPublicationInfos() {
		// The cache holds a JSON array of objects with "publicationId" and "recursive" fields,
		// written by setValidApplicationPublicationInfos.
		String validApplicationPublicationIds = COInteractiveViewerApplicationCache.getInstance().getString(
				getValidApplicationPublicationIdsKey());
		if (validApplicationPublicationIds != null) {
			try {
				JSONArray jsonArray = new JSONArray(validApplicationPublicationIds);
				ArrayList<CDSValidApplicationPublicationInfo> publicationIds = new ArrayList<CDSValidApplicationPublicationInfo>();
				// A single element that lacks either field, or has the wrong type, throws
				// JSONException and the whole result becomes null, not a partial list. An empty
				// array gives an empty list, not null.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject publicationJSONObject = jsonArray.getJSONObject(i);
					publicationIds.add(new CDSValidApplicationPublicationInfo(publicationJSONObject
							.getString(JSON_VALID_APPLICATION_PUBLICATION_INFOS_PUBLICATION_ID),
							publicationJSONObject
									.getBoolean(JSON_VALID_APPLICATION_PUBLICATION_INFOS_RECURSIVE)));
				}
				return publicationIds;
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}
	private static final String JSON_VALID_APPLICATION_PUBLICATION_INFOS_PUBLICATION_ID = "publicationId";
	private static final String JSON_VALID_APPLICATION_PUBLICATION_INFOS_RECURSIVE = "recursive";

	/**
	 * A null list or a serialization failure stores null, which the getter reads as "no infos".
	 * Only the cache is written here; a directValidCatalogs list that is already built keeps its
	 * earlier filtering until keepPublicationsWithInfos runs again.
	 */
	public void setValidApplicationPublicationInfos(ArrayList<CDSValidApplicationPublicationInfo> validApplicationPublicationInfos) {
		if (validApplicationPublicationInfos == null) {
			COInteractiveViewerApplicationCache.getInstance().saveString(getValidApplicationPublicationIdsKey(), null);
		} else {
			try {
				JSONArray jsonArray = new JSONArray();
                for (CDSValidApplicationPublicationInfo validApplicationPublicationInfo : validApplicationPublicationInfos) {
					JSONObject publicationJSONObject = new JSONObject();
					publicationJSONObject.put(JSON_VALID_APPLICATION_PUBLICATION_INFOS_PUBLICATION_ID,
                            validApplicationPublicationInfo.getPublicationId());
					publicationJSONObject.put(JSON_VALID_APPLICATION_PUBLICATION_INFOS_RECURSIVE,
                            validApplicationPublicationInfo.isRecursive());
					jsonArray.put(publicationJSONObject);
				}
				COInteractiveViewerApplicationCache.getInstance().saveString(getValidApplicationPublicationIdsKey(), jsonArray.toString());
			} catch (JSONException e) {
				COInteractiveViewerApplicationCache.getInstance().saveString(getValidApplicationPublicationIdsKey(), null);
			}
		}
	}

	/**
	 * The "V2" marker keeps this key apart from any other key name; the stored value is the JSON
	 * array described above.
	 */
	private String getValidApplicationPublicationIdsKey() {
		return String.format("VALID_APPLICATION_PUBLICATION_IDS_V2_%s", getLibraryId());
	}

    public void keepPublicationsWithInfos(ArrayList<CDSValidApplicationPublicationInfo> validApplicationPublicationInfos) {
        // Starts from a copy of every top-level catalog so that removing entries leaves
        // allCatalogs intact.
        directValidCatalogs = new ArrayList<LibraryCatalog>(allCatalogs);
        // Clears the cached index, including the index of each top-level folder, so nothing keeps
        // showing catalogs from the previous filtering.
        resetIndexCatalog();
        for (LibraryCatalog libraryCatalog : allCatalogs) {
            // Iterates over allCatalogs while removing from the copy, which avoids modifying the
            // list being iterated. remove(Object) drops the first element equal to the rejected
            // catalog.
            if (!CDSValidApplicationPublicationInfo.isCatalogValidWithInfoArray(libraryCatalog, validApplicationPublicationInfos)) {
                directValidCatalogs.remove(libraryCatalog);
            }
        }
    }

	public ArrayList<Variable> getVariables() {
		return variables;
	}

	public void setVariables(ArrayList<Variable> variables) {
		this.variables = variables;
	}

	public boolean isEnableAnalytics() {
		return enableAnalytics;
	}

	public void setEnableAnalytics(boolean enableAnalytics) {
		this.enableAnalytics = enableAnalytics;
	}

    public boolean isEnableAnalyticsIDFACollection() {
        return enableAnalyticsIDFACollection;
    }

    public void setEnableAnalyticsIDFACollection(boolean enableAnalyticsIDFACollection) {
        this.enableAnalyticsIDFACollection = enableAnalyticsIDFACollection;
    }

    public boolean isSingleIssueApp() {
		return singleIssueApp;
	}

	public void setSingleIssueApp(boolean singleIssueApp) {
		this.singleIssueApp = singleIssueApp;
	}

	public boolean isExpandPagesXml() {
		return expandPagesXml;
	}

	public void setExpandPagesXml(boolean expandPagesXml) {
		this.expandPagesXml = expandPagesXml;
	}

	public Integer getAnalyticsUserIdDimension() {
		return analyticsUserIdDimension;
	}

	public void setAnalyticsUserIdDimension(Integer analyticUserIdDimension) {
		this.analyticsUserIdDimension = analyticUserIdDimension;
	}

	public AndroidBackButtonMode getAndroidBackButtonMode() {
		return androidBackButtonMode;
	}

	public void setAndroidBackButtonMode(AndroidBackButtonMode androidBackButtonMode) {
		this.androidBackButtonMode = androidBackButtonMode;
	}

	public boolean isEnableRemoteControl() {
		return enableRemoteControl;
	}

	public void setEnableRemoteControl(boolean enableRemoteControl) {
		this.enableRemoteControl = enableRemoteControl;
	}

	public boolean isEnableVoiceRecognition() {
		return enableVoiceRecognition;
	}

	public void setEnableVoiceRecognition(boolean enableVoiceRecognition) {
		this.enableVoiceRecognition = enableVoiceRecognition;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public ArrayList<LibraryBanner> getHorizontalBanners() {
		return horizontalBanners;
	}

	public void setHorizontalBanners(ArrayList<LibraryBanner> horizontalBanners) {
		this.horizontalBanners = horizontalBanners;
	}

	public ArrayList<LibraryBanner> getVerticalBanners() {
		return verticalBanners;
	}

	public void setVerticalBanners(ArrayList<LibraryBanner> verticalBanners) {
		this.verticalBanners = verticalBanners;
	}

	/**
	 * First variable whose name equals the argument, or null. Every stored variable must have a
	 * non-null name because getName() is dereferenced.
	 */
	public Variable getVariableWithName(String name){
		Variable retVariable = null;
		for(Variable variable : variables){
			if(variable.getName().equals(name)){
				retVariable = variable;
				break;
			}
		}
		
		return retVariable;
	}

	public Integer getBannerInterval() {
		return bannerInterval;
	}

	public void setBannerInterval(Integer bannerInterval) {
		this.bannerInterval = bannerInterval;
	}

	@Override
	public int hashCode() {
		// Only libraryId feeds the hash, which matches equals. Libraries with the same id land in
		// the same hash bucket and compare equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((libraryId == null) ? 0 : libraryId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Library other = (Library) obj;
		// Two libraries that both have a null id are treated as equal.
		if (libraryId == null) {
			if (other.libraryId != null)
				return false;
		} else if (!libraryId.equals(other.libraryId))
			return false;
		return true;
	}
	
	public ArrayList<String> getAllSkus(){
		// Catalog skus come first, then subscription skus. Each part is de-duplicated on its own,
		// so a sku used by both a catalog and a subscription appears twice.
		ArrayList<String> skus=new ArrayList<String>();
		skus.addAll(getCatalogSkus());
		skus.addAll(getAndroidSuscriptionSkus());
		return skus;
	}
	
	public ArrayList<String> getCatalogSkus(){
		ArrayList<String> skus=new ArrayList<String>();
		// contains keeps the first occurrence of each sku in descendant order. Example: skus "x",
		// "y", "x" give ["x", "y"].
		for(LibraryCatalog libraryCatalog:getAllDescendantCatalogs()){
			if(libraryCatalog.getSku()!=null && !skus.contains(libraryCatalog.getSku())){
				skus.add(libraryCatalog.getSku());
			}
		}
		
		return skus;
	}
	
	public ArrayList<String> getAndroidSuscriptionSkus(){
		ArrayList<String> skus=new ArrayList<String>();
		for(LibrarySubscription librarySubscription:getAndroidSubscriptions()){
			if(librarySubscription.getSku()!=null && !skus.contains(librarySubscription.getSku())){
				skus.add(librarySubscription.getSku());
			}
		}
		
		return skus;
	}
	
	public void pushCatalogInStack(LibraryCatalog libraryCatalog){
		// The new catalog becomes the head, and dropping the cached index makes the next
		// getIndexCatalogs read that catalog's contents.
		catalogsStack.add(libraryCatalog);
		resetIndexCatalog();
	}

	public void popStack(){
		// Removes the head. The stack must not be empty, or the index -1 throws.
		catalogsStack.remove(catalogsStack.size()-1);
		resetIndexCatalog();
	}
	
	public void resetStack() {
		// Empties the stack and its cached index, then pushes every top-level catalog flagged
		// useAsRoot in allCatalogs order, so the last such catalog becomes the head. The
		// candidates come from allCatalogs, not from the filtered list.
		catalogsStack.clear();
		resetIndexCatalog();
		for(LibraryCatalog libraryCatalog:allCatalogs){
			if(libraryCatalog.isUseAsRoot()){
				catalogsStack.add(libraryCatalog);
			}
		}
	}

	public LibraryCatalog getHeadStack(){
		// The stack must not be empty here. getLibraryCatalogStackRoot returns null instead of
		// throwing.
		return catalogsStack.get(catalogsStack.size()-1);
	}

	public ArrayList<LibraryCatalog> getCatalogsStack() {
		return catalogsStack;
	}
	
	public String getGooglePlayLicenseKey() {
		return googlePlayLicenseKey;
	}

	public void setGooglePlayLicenseKey(String googlePlayLicenseKey) {
		this.googlePlayLicenseKey = googlePlayLicenseKey;
	}

	public void resetIndexCatalog(){
		// Clears this library's index cache. It also clears the index and direct-valid caches of
		// each top-level folder in allCatalogs, since a folder's contents may be what the index
		// shows next.
		indexCatalogs=null;
		if (allCatalogs != null) {
            for (LibraryCatalog libraryCatalog : allCatalogs) {
                if (CatalogType.FOLDER.equals(libraryCatalog.getCatalogType())
                        || CatalogType.INTELLIGENT_FOLDER.equals(libraryCatalog.getCatalogType())) {
                    libraryCatalog.resetIndexCatalog();
                    libraryCatalog.resetDirectValidCatalogs();
                }
            }
        }
	}

	public ImageContainer getLibrarySearchButtonImageContainer() {
		return librarySearchButtonImageContainer;
	}

	public void setLibrarySearchButtonImageContainer(ImageContainer librarySearchButtonImageContainer) {
		this.librarySearchButtonImageContainer = librarySearchButtonImageContainer;
	}

	public ImageContainer getLibrarySearchSelectedButtonImageContainer() {
		return librarySearchSelectedButtonImageContainer;
	}

	public void setLibrarySearchSelectedButtonImageContainer(ImageContainer librarySearchSelectedButtonImageContainer) {
		this.librarySearchSelectedButtonImageContainer = librarySearchSelectedButtonImageContainer;
	}

	public ImageContainer getLibraryClearSearchButtonImageContainer() {
		return libraryClearSearchButtonImageContainer;
	}

	public void setLibraryClearSearchButtonImageContainer(
			ImageContainer libraryClearSearchButtonImageContainer) {
		this.libraryClearSearchButtonImageContainer = libraryClearSearchButtonImageContainer;
	}

	public ImageContainer getLibraryClearSearchSelectedButtonImageContainer() {
		return libraryClearSearchSelectedButtonImageContainer;
	}

	public void setLibraryClearSearchSelectedButtonImageContainer(
			ImageContainer libraryClearSearchSelectedButtonImageContainer) {
		this.libraryClearSearchSelectedButtonImageContainer = libraryClearSearchSelectedButtonImageContainer;
	}

	public boolean isShowSearchButton() {
		return showSearchButton;
	}

	public void setShowSearchButton(boolean showSearchButton) {
		this.showSearchButton = showSearchButton;
	}

	public boolean isShowQRButton() {
		return showQRButton;
	}
	
	public void setShowQRButton(boolean showQRButton) {
		this.showQRButton = showQRButton;
	}

	public ImageContainer getLibraryChangeLanguageButtonImageContainer() {
		return libraryChangeLanguageButtonImageContainer;
	}

	public void setLibraryChangeLanguageButtonImageContainer(
			ImageContainer libraryChangeLanguageButtonImageContainer) {
		this.libraryChangeLanguageButtonImageContainer = libraryChangeLanguageButtonImageContainer;
	}

	public ImageContainer getLibraryChangeLanguageSelectedButtonImageContainer() {
		return libraryChangeLanguageSelectedButtonImageContainer;
	}

	public void setLibraryChangeLanguageSelectedButtonImageContainer(
			ImageContainer libraryChangeLanguageSelectedButtonImageContainer) {
		this.libraryChangeLanguageSelectedButtonImageContainer = libraryChangeLanguageSelectedButtonImageContainer;
	}

	public boolean isShowChangeLanguageButton() {
		return showChangeLanguageButton;
	}

	public void setShowChangeLanguageButton(boolean showChangeLanguageButton) {
		this.showChangeLanguageButton = showChangeLanguageButton;
	}
	
	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}

	public String getCurrentLanguage(){
		// Starts from the device language. Example without the change-language button: device
		// "fr", codes ["en", "es"], no defaultLanguage, so the first code, "en", is used.
		String aLanguage = Locale.getDefault().getLanguage();
		if(!showChangeLanguageButton){
			if(aLanguage==null || !getLanguageCodes().contains(aLanguage)){
				if(defaultLanguage!=null){
					aLanguage=defaultLanguage;
				}else{
					// Reached only when no language codes exist at all, which requires COAppI18n
					// to report none; "es" is then the fixed fallback.
					if(getLanguageCodes().size()==0){
						aLanguage="es";
					}else{
						aLanguage=getLanguageCodes().get(0);
					}
				}
			}
		}else{
			// When users can switch language, their stored choice wins, but only if it is still
			// one of the language codes. Otherwise the same device, defaultLanguage and first-code
			// fallback applies as above.
			String currentLanguage = COInteractiveViewerApplicationCache.getInstance().getString(getCurrentLanguageKey());
			if(currentLanguage!=null && getLanguageCodes().contains(currentLanguage)){
				aLanguage=currentLanguage;
			}else{
				if(aLanguage==null || !getLanguageCodes().contains(aLanguage)){
					if(defaultLanguage!=null){
						aLanguage=defaultLanguage;
					}else{
						if(getLanguageCodes().size()==0){
							aLanguage="es";
						}else{
							aLanguage=getLanguageCodes().get(0);
						}
					}
				}
			}
		}
		
		return aLanguage;
	}
	
	public void setCurrentLanguage(String aLanguage){
		// No check is done here; getCurrentLanguage ignores a stored code that is not in
		// getLanguageCodes.
		COInteractiveViewerApplicationCache.getInstance().saveString(getCurrentLanguageKey(),aLanguage);
	}
	
	private String getCurrentLanguageKey(){
		return String.format("CURRENT_LANGUAGE_%s",getLibraryId());
	}

	public ArrayList<String> getLanguageCodes() {
		// "ALL" expands in place to the app's translated languages, and an empty or fully empty
		// result falls back to them as well. Example: ["ALL", "pt"] gives the translated languages
		// followed by "pt", with duplicates kept.
		if(languageCodes==null){
			languageCodes=new ArrayList<String>();
			if(getLanguages().size()==0){
				languageCodes.addAll(COAppI18n.getTranslatedLanguages());
			}else{
				for(String language:getLanguages()){
					if(language.equals("ALL")){
						languageCodes.addAll(COAppI18n.getTranslatedLanguages());
					}else{
						languageCodes.add(language);
					}
				}
			}
			if(languageCodes.size()==0){
				languageCodes.addAll(COAppI18n.getTranslatedLanguages());
			}
		}
		return languageCodes;
	}

	public String getMinimumAppVersion() {
		return minimumAppVersion;
	}

	public void setMinimumAppVersion(String minimumAppVersion) {
		this.minimumAppVersion = minimumAppVersion;
	}
	
	public String getInstallUrlAppVersion() {
		return installUrlAppVersion;
	}

	public void setInstallUrlAppVersion(String installUrlAppVersion) {
		this.installUrlAppVersion = installUrlAppVersion;
	}
	
	public void markUpdateAskedIfCachedInfo(){
		// libraryLoadInfo must be set. If the cached copy was completely downloaded, the flag is
		// stored for this id and version, so the user is not asked again about this version.
		if(libraryLoadInfo.hasCachedLibrary() && libraryLoadInfo.getCachedLibrary().isCompletelyDownloaded()){
			setUpdateAsked(true);
		}
	}

	public boolean updateAsked() {
		return COInteractiveViewerApplicationCache.getInstance().getBoolean(getUpdateAskedKey(), false);
	}
	
	private void setUpdateAsked(boolean hasPreviousTransactions) {
		COInteractiveViewerApplicationCache.getInstance().saveBoolean(getUpdateAskedKey(), hasPreviousTransactions);
	}
	
	public String getUpdateAskedKey(){
		// Includes the version, so each new version string starts with the flag false. Example: id
		// "abc", version "3" gives "ASKED_UPDATE_abc_3".
		return String.format("ASKED_UPDATE_%s_%s", getLibraryId(),getVersion());
	}

	public boolean updateAppNeeded(){
		// False when no minimum is configured. Otherwise true when StringUtils.versionCompare
		// places the running app version below minimumAppVersion.
		return minimumAppVersion!=null && StringUtils.versionCompare(COInteractiveViewerApplication.getInstance().getApplicationVersion(),minimumAppVersion)<0;
	}

	public void addCatalog(LibraryCatalog libraryCatalog){
		// Appends to the full list only. A directValidCatalogs list that is already built is not
		// updated.
		allCatalogs.add(libraryCatalog);
	}
	public boolean isStackVoid(){
		return catalogsStack==null || catalogsStack.size()==0;
	}

	public boolean isInUseAsRootCatalog() {
		// False on an empty stack; otherwise reports whether the head catalog is flagged
		// useAsRoot.
		return (catalogsStack==null || catalogsStack.size()==0)?false:catalogsStack.get(catalogsStack.size()-1).isUseAsRoot();
	}
	
	/**
	 * Despite the name, this returns the head of the stack, the most recently pushed catalog, or
	 * null when the stack is empty.
	 */
	public LibraryCatalog getLibraryCatalogStackRoot(){
		return catalogsStack.size()==0?null:catalogsStack.get(catalogsStack.size()-1);
	}

	public int getCatalogStackSize() {
		return catalogsStack.size();
	}

	public boolean isCatalogInStack(LibraryCatalog libraryCatalog) {
		return catalogsStack.contains(libraryCatalog);
	}

    public Integer getThemeToolbarTintColor() {
        return themeToolbarTintColor;
    }

    public void setThemeToolbarTintColor(Integer themeToolbarTintColor) {
        this.themeToolbarTintColor = themeToolbarTintColor;
    }

    public Integer getThemeToolbarTintSecondaryColor() {
        return themeToolbarTintSecondaryColor;
    }

    public void setThemeToolbarTintSecondaryColor(Integer themeToolbarTintSecondaryColor) {
        this.themeToolbarTintSecondaryColor = themeToolbarTintSecondaryColor;
    }

    public Integer getThemeToolbarBackgroundColor() {
        return themeToolbarBackgroundColor;
    }

    public void setThemeToolbarBackgroundColor(Integer themeToolbarBackgroundColor) {
        this.themeToolbarBackgroundColor = themeToolbarBackgroundColor;
    }

    public Integer getThemeListCatalogsBackgroundColor() {
        return themeListCatalogsBackgroundColor;
    }

    public void setThemeListCatalogsBackgroundColor(Integer themeListCatalogsBackgroundColor) {
        this.themeListCatalogsBackgroundColor = themeListCatalogsBackgroundColor;
    }

    public Integer getThemeCatalogTitleColor() {
        return themeCatalogTitleColor;
    }

    public void setThemeCatalogTitleColor(Integer themeCatalogTitleColor) {
        this.themeCatalogTitleColor = themeCatalogTitleColor;
    }

    public Integer getThemeCatalogDescriptionColor() {
        return themeCatalogDescriptionColor;
    }

    public void setThemeCatalogDescriptionColor(Integer themeCatalogDescriptionColor) {
        this.themeCatalogDescriptionColor = themeCatalogDescriptionColor;
    }

    public Integer getThemeCatalogButtonColor() {
        return themeCatalogButtonColor;
    }

    public void setThemeCatalogButtonColor(Integer themeCatalogButtonColor) {
        this.themeCatalogButtonColor = themeCatalogButtonColor;
    }

    public Integer getThemeSeparatorLineColor() {
        return themeSeparatorLineColor;
    }

    public void setThemeSeparatorLineColor(Integer themeSeparatorLineColor) {
        this.themeSeparatorLineColor = themeSeparatorLineColor;
    }

    public Integer getThemeSingleIssueDownloaderTextColor() {
        return themeSingleIssueDownloaderTextColor;
    }

    public void setThemeSingleIssueDownloaderTextColor(Integer themeSingleIssueDownloaderTextColor) {
        this.themeSingleIssueDownloaderTextColor = themeSingleIssueDownloaderTextColor;
    }

    public Integer getThemeSingleIssueDownloaderBackgroundColor() {
        return themeSingleIssueDownloaderBackgroundColor;
    }

    public void setThemeSingleIssueDownloaderBackgroundColor(Integer themeSingleIssueDownloaderBackgroundColor) {
        this.themeSingleIssueDownloaderBackgroundColor = themeSingleIssueDownloaderBackgroundColor;
    }

    public Integer getThemeSingleIssueDownloaderButtonsColor() {
        return themeSingleIssueDownloaderButtonsColor;
    }

    public void setThemeSingleIssueDownloaderButtonsColor(Integer themeSingleIssueDownloaderButtonsColor) {
        this.themeSingleIssueDownloaderButtonsColor = themeSingleIssueDownloaderButtonsColor;
    }

    public ArrayList<ActionRule> getActionRules() {
		return actionRules;
	}

	public void setActionRules(ArrayList<ActionRule> actionRules) {
		this.actionRules = actionRules;
	}

	public String getAdMobAdUnitId() {
		return adMobAdUnitId;
	}

	public void setAdMobAdUnitId(String adMobAdUnitId) {
		this.adMobAdUnitId = adMobAdUnitId;
	}

	public String getAdMobTestDevices() {
		return adMobTestDevices;
	}

	public void setAdMobTestDevices(String adMobTestDevices) {
		this.adMobTestDevices = adMobTestDevices;
	}

	public String getRelativeImagePath() {
		return relativeImagePath;
	}

	public void setRelativeImagePath(String relativeImagePath) {
		this.relativeImagePath = relativeImagePath;
	}
	
	public ArrayList<LibraryBanner> getCurrentHorizontalBanners(){
		ArrayList<LibraryBanner> currentCategoryHorizontalBanners;
		// Inside a catalog, the banners are those marked useInAllCategories plus the head
		// catalog's own banners. At the top level the library's list itself is returned, not a
		// copy. Example: library banners [A(all), B] and head banners [C] give [A, C].
		if(getLibraryCatalogStackRoot()!=null){
			currentCategoryHorizontalBanners=new ArrayList<LibraryBanner>();
			for(LibraryBanner libraryBanner:getHorizontalBanners()){
				if(libraryBanner.isUseInAllCategories()){
					currentCategoryHorizontalBanners.add(libraryBanner);
				}
			}
			currentCategoryHorizontalBanners.addAll(getLibraryCatalogStackRoot().getHorizontalBanners());
		}else{
			currentCategoryHorizontalBanners=getHorizontalBanners();
		}
		
		return currentCategoryHorizontalBanners;
	}

	public ArrayList<LibraryBanner> getCurrentVerticalBanners(){
		ArrayList<LibraryBanner> currentCategoryVerticalBanners;
		// Same rule as the horizontal banners above, applied to the vertical lists.
		if(getLibraryCatalogStackRoot()!=null){
			currentCategoryVerticalBanners=new ArrayList<LibraryBanner>();
			for(LibraryBanner libraryBanner:getVerticalBanners()){
				if(libraryBanner.isUseInAllCategories()){
					currentCategoryVerticalBanners.add(libraryBanner);
				}
			}
			currentCategoryVerticalBanners.addAll(getLibraryCatalogStackRoot().getVerticalBanners());
		}else{
			currentCategoryVerticalBanners=getVerticalBanners();
		}
		
		return currentCategoryVerticalBanners;
	}

	public void removeCatalog(LibraryCatalog catalogToDelete) {
		// Removes from allCatalogs only. Lists already derived from it, such as
		// directValidCatalogs or the cached index, keep the catalog until they are rebuilt.
		allCatalogs.remove(catalogToDelete);
	}

    public String getCdsRecoverPasswordUrl() {
        return cdsRecoverPasswordUrl;
    }

    public void setCdsRecoverPasswordUrl(String cdsRecoverPasswordUrl) {
        this.cdsRecoverPasswordUrl = cdsRecoverPasswordUrl;
    }

    public String getCdsCreateNewUserUrl() {
        return cdsCreateNewUserUrl;
    }

    public void setCdsCreateNewUserUrl(String cdsCreateNewUserUrl) {
        this.cdsCreateNewUserUrl = cdsCreateNewUserUrl;
    }

    public String getTranslationsPath() {
        return translationsPath;
    }

    public void setTranslationsPath(String translationsPath) {
        this.translationsPath = translationsPath;
    }

	public void clearAllSkuCache(){
		// Clears the payment cache of every subscription that has a sku, then of every visible
		// descendant catalog that has one.
		for(LibrarySubscription librarySubscription:getAndroidSubscriptions()){
			if(librarySubscription.getSku()!=null){
				librarySubscription.clearSkusPaymentCache();
			}
		}

		for(LibraryCatalog catalog:getAllDescendantCatalogs()){
			if(catalog.getSku()!=null){
				catalog.clearSkusPaymentCache();
			}
		}
	}


}
