/*
 * Models one entry in a library tree (a document, web or video item, or a folder), and works out
 * its download, read and purchase state from persisted keys in
 * COInteractiveViewerApplicationCache. Folders hold children through addChildCatalog, and the
 * filtered and sorted child lists are built lazily from them and cached until a reset method
 * clears them. Display flags held as nullable Booleans fall back to the owning Library when unset.
 * Local file locations are derived from the library's catalogs directory, the catalog id and the
 * catalog type, so catalogId, library and catalogType must be set before any path, status or key
 * method is called.
 */
package com.zenmeren.cointeractiveviewer.model.library;

import android.os.Environment;

import com.zenmeren.codroidbilling.util.Purchase;
import com.zenmeren.codroidbilling.util.SkuDetails;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplicationCache;
import com.zenmeren.cointeractiveviewer.cds.webservice.validapplicationpublications.CDSValidApplicationPublicationInfo;
import com.zenmeren.cointeractiveviewer.downloader.DownloadCatalogStatusManager;
import com.zenmeren.cointeractiveviewer.model.AndroidBackButtonMode;
import com.zenmeren.cointeractiveviewer.model.ChangePageMode;
import com.zenmeren.cointeractiveviewer.model.DownloadableResource;
import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.payment.BaseStoreProduct;
import com.zenmeren.cointeractiveviewer.payment.NonConsumableProduct;
import com.zenmeren.commons.utils.FileUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality and hashing use only catalogId and library, so two instances with the same id in the
 * same library count as the same catalog for list contains and remove calls.
 */
public class LibraryCatalog {

    /**
     * Owning library; it supplies the library id used in every cache key, the local catalogs
     * directory and the defaults for unset display flags.
     */
    private Library library;

    private String title;

    private String subtitle;

    private String catalogDescription;

    /**
     * Null means unset; the getter then substitutes the current time.
     */
    private Date publishDate;

    private ImageContainer horizontalImageContainer;

    private ImageContainer verticalImageContainer;

    private ImageContainer backImageContainer;

    private String sku;

    private String catalogId;

    private boolean allowArchive;

    private CatalogType catalogType;

    /**
     * Store listing details; when set, getPriceString reads its price.
     */
    private SkuDetails skuDetails;

    /**
     * Decides how isBoughtNow checks ownership: a product that is not a NonConsumableProduct means
     * only subscriptions count.
     */
    private BaseStoreProduct storeProduct;

    /**
     * Cached copy of the persisted purchase; getPurchase loads it lazily, and setPurchase writes
     * or removes the persisted copy.
     */
    private Purchase purchase;

    private boolean catalogProtected;

    private String path;

    /**
     * Path used by getLocalFile for auto-downloadable catalogs, resolved against the sync or local
     * library directory.
     */
    private String originalPath;

    /**
     * Published version; isUpToDate compares it with the version recorded when the catalog was
     * last downloaded.
     */
    private String version;

    private ChangePageMode changePageMode;

    private boolean showTitle;

    private boolean fullscreen;

    private String socialShareText;

    private String socialShareTitle;

    private String socialShareUrl;

    public boolean isShowAndroidZoomControls() {
        return showAndroidZoomControls;
    }

    public void setShowAndroidZoomControls(boolean showAndroidZoomControls) {
        this.showAndroidZoomControls = showAndroidZoomControls;
    }

    private boolean showAndroidZoomControls;

    /**
     * Set by addChildCatalog on the parent; walked upward by getParentIntelligentFolder and
     * getCatalogStack.
     */
    private LibraryCatalog parentCatalog;

    private String intelligentFolderUrl;

    private ArrayList<DownloadableResource> downloadableResources;

    private String checksum;

    private Long size;

    /**
     * Kept apart from allChildrenCatalogs: it starts null and is changed only through its setter,
     * while addChildCatalog fills allChildrenCatalogs.
     */
    private ArrayList<LibraryCatalog> children;

    /**
     * Every child added through addChildCatalog, before any validity filtering; never null after
     * construction unless a caller sets it to null.
     */
    private ArrayList<LibraryCatalog> allChildrenCatalogs;

    /**
     * Children that pass the CDS publication check; null until keepPublicationsWithInfos builds
     * it, and set back to null by resetDirectValidCatalogs.
     */
    private ArrayList<LibraryCatalog> directValidCatalogs;

    /**
     * Lazily built, sorted view of the valid children; null means it will be rebuilt on the next
     * getIndexCatalogs call.
     */
    private ArrayList<LibraryCatalog> indexCatalogs;

    private boolean requireLogin;

    private boolean useAsRoot;

    private ArrayList<LibraryBanner> horizontalBanners;

    private ArrayList<LibraryBanner> verticalBanners;

    private Integer backgroundColor;

    private boolean enableShare;

    private AndroidBackButtonMode androidBackButtonMode;

    /**
     * This and the following nullable Booleans mean "use the library setting" when null, except
     * the two voice flags, whose getters return the raw value.
     */
    private Boolean showPageSlider;

    private Boolean enableRemoteControl;

    private Boolean enableVoiceChangePage;

    private Boolean enableVoiceRecognition;

    private Boolean showExitButton;

    private Boolean showCatalogMenu;

    /**
     * Primitive, so it has no library fallback; the setter unboxes its Boolean argument, so
     * callers must pass a non-null value.
     */
    private boolean enableTapNavigation;

    private Boolean showBookmarksButton;

    private Boolean showShareButton;

    private Integer numPages;

    private String downloadableResourcesChecksum;

    private boolean autoStart;

    private boolean enableTextSearch;

    private ArrayList<String> deviceTypes;
    private ArrayList<String> languages;
    private String minimumAppVersion;

    // When null, the library-wide setting applies
    private Boolean showIndexButton;

    private boolean downloadCatalogResourcesOnDemand;

    private String url;

    private CatalogVideoType catalogVideoType;

    private CatalogWebType catalogWebType;

    private boolean showNavigationBar;

    private boolean downloading;

    /**
     * New catalogs start with automatic page changes, not fullscreen, title shown, navigation bar
     * hidden and tap navigation on, and with empty lists so add and iteration calls need no null
     * checks. catalogType stays null with this constructor and must be set before type-dependent
     * methods are used.
     */
    public LibraryCatalog(Library argLibrary)
    {
        this.changePageMode = ChangePageMode.AUTOMATIC;

        this.library = argLibrary;
        this.fullscreen = false;
        this.showTitle = true;
        this.showNavigationBar = false;
        this.enableTapNavigation = true;

        this.deviceTypes = new ArrayList<String>();
        this.languages = new ArrayList<String>();

        this.downloadableResources = new ArrayList<DownloadableResource>();

        this.allChildrenCatalogs = new ArrayList<LibraryCatalog>();

        this.horizontalBanners = new ArrayList<LibraryBanner>();
        this.verticalBanners = new ArrayList<LibraryBanner>();
    }

    public LibraryCatalog(Library argLibrary, CatalogType argType) {
        this(argLibrary);

        this.catalogType = argType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCatalogDescription() { return this.catalogDescription; }

    public void setCatalogDescription(String catalogDescription) {
        this.catalogDescription = catalogDescription;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public boolean isAllowArchive() {
        return allowArchive;
    }

    public void setAllowArchive(boolean allowArchive) {

        this.allowArchive = allowArchive;
    }

    public CatalogType getCatalogType() {
        return catalogType;
    }

    public void setCatalogType(CatalogType catalogType) {
        this.catalogType = catalogType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Interactive catalogs keep their resources file next to infocatalog.xml:
     * "a/b/infocatalog.xml" becomes "a/b/infocatalog-downloadable-resources.xml". Any other type
     * treats path as a directory, so "a/b" becomes "a/b/infocatalog-downloadable-resources.xml". A
     * null path throws in both cases.
     */
    public String getDownloadableResourcesPath() {
        if (CatalogType.INTERACTIVE.equals(this.getCatalogType()))
        {
            return this.path.replace("infocatalog.xml", "infocatalog-downloadable-resources.xml");
        }

        return this.path + "/infocatalog-downloadable-resources.xml";
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIntelligentFolderUrl() {
        return intelligentFolderUrl;
    }

    public void setIntelligentFolderUrl(String intelligentFolderUrl) {
        this.intelligentFolderUrl = intelligentFolderUrl;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public ArrayList<DownloadableResource> getDownloadableResources() {
        return downloadableResources;
    }

    public void setDownloadableResources(ArrayList<DownloadableResource> downloadableResources) {
        this.downloadableResources = downloadableResources;
    }

    public Date getPublishDate() {
        // Each call without a stored date returns a fresh Date of the current moment, so undated
        // catalogs sort as if published now.
        return publishDate == null ? new Date() : publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public ImageContainer getHorizontalImageContainer() {
        return horizontalImageContainer;
    }

    public void setHorizontalImageContainer(ImageContainer horizontalImageContainer) {
        this.horizontalImageContainer = horizontalImageContainer;
    }

    public ImageContainer getVerticalImageContainer() {
        return verticalImageContainer;
    }

    public void setVerticalImageContainer(ImageContainer verticalImageContainer) {
        this.verticalImageContainer = verticalImageContainer;
    }

    public Library getLibrary() {
        return library;
    }

    public void setLibrary(Library library) {
        this.library = library;
    }

    public ArrayList<LibraryCatalog> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<LibraryCatalog> children) {
        this.children = children;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public Purchase getPurchase() {
        // The purchase is rebuilt only once from the three JSON fields saved by setPurchase; a
        // missing key leaves it null, and a JSON error is printed and also leaves it null, so the
        // next call tries again.
        if (purchase == null) {
            JSONObject obj = COInteractiveViewerApplicationCache.getInstance().getJSON(this.getPurchaseStringId());
            if(obj != null) {
                try {
                    this.purchase = new Purchase(obj.getString("ITEM_TYPE"), obj.getString("PURCHASE_INFO"), obj.getString("SIGNATURE"));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return this.purchase;
    }

    public void setPurchase(Purchase purchase) {

        // The persisted copy is written first and the field is assigned last; a null purchase
        // deletes the key, so a later getPurchase cannot reload the old purchase.
        if (purchase != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("ITEM_TYPE", purchase.getItemType());
                obj.put("PURCHASE_INFO", purchase.getOriginalJson());
                obj.put("SIGNATURE", purchase.getSignature());
                COInteractiveViewerApplicationCache.getInstance().saveJSON(this.getPurchaseStringId(),obj);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            COInteractiveViewerApplicationCache.getInstance().removeKey(this.getPurchaseStringId());
        }

        this.purchase = purchase;
    }

    public String getPurchaseStringId() {
        // Keys by SKU when one exists, so catalogs sharing a SKU share one stored purchase: SKU
        // "abc" gives "PURCHASE_DATA_abc". Otherwise library "lib1" and catalog "c7" give
        // "PURCHASE_DATA_lib1_c7".
        return this.getSku() != null ? String.format("PURCHASE_DATA_%s", this.getSku()) : String.format("PURCHASE_DATA_%s_%s", this.getLibrary().getLibraryId(), this.getCatalogId());
    }

    /**
     * Deletes only the persisted purchase; the purchase field already loaded is kept until
     * setPurchase(null) is called.
     */
    public void clearSkusPaymentCache() {

        COInteractiveViewerApplicationCache.getInstance().removeKey(this.getPurchaseStringId());

    }

    public boolean isCatalogProtected() {
        return catalogProtected;
    }

    public void setCatalogProtected(boolean catalogProtected) {
        this.catalogProtected = catalogProtected;
    }

    public String getSocialShareUrl() {
        return socialShareUrl;
    }

    public void setSocialShareUrl(String socialShareUrl) {
        this.socialShareUrl = socialShareUrl;
    }

    public String getSocialShareTitle() {
        return socialShareTitle;
    }

    public void setSocialShareTitle(String socialShareTitle) {
        this.socialShareTitle = socialShareTitle;
    }

    public String getSocialShareText() {
        return socialShareText;
    }

    public void setSocialShareText(String socialShareText) {
        this.socialShareText = socialShareText;
    }

    public LibraryCatalog getParentCatalog() {
        return parentCatalog;
    }

    public void setParentCatalog(LibraryCatalog parentCatalog) {
        this.parentCatalog = parentCatalog;
    }

    public ImageContainer getBackImageContainer() {
        return backImageContainer;
    }

    public void setBackImageContainer(ImageContainer backImageContainer) {
        this.backImageContainer = backImageContainer;
    }

    /**
     * True when any ancestor, not this catalog itself, is an intelligent folder.
     */
    public boolean isInIntelligentFolder() {
        return getParentIntelligentFolder() != null;
    }

    public ArrayList<LibraryCatalog> getAllChildrenCatalogs() {
        return allChildrenCatalogs;
    }

    public void setAllChildrenCatalogs(ArrayList<LibraryCatalog> allChildrenCatalogs) {
        this.allChildrenCatalogs = allChildrenCatalogs;
    }

    /**
     * Built once from doGetAllIndexCatalogs and copied into a new list, so later changes to the
     * source list do not change the cached index until resetIndexCatalog clears it.
     */
    public ArrayList<LibraryCatalog> getIndexCatalogs() {
        if (this.indexCatalogs == null) {
            ArrayList<LibraryCatalog> catalogs = new ArrayList<LibraryCatalog>();
            catalogs.addAll(doGetAllIndexCatalogs());

            this.indexCatalogs = catalogs;
        }

        return this.indexCatalogs;
    }

    /**
     * Depth-first, pre-order walk: each child comes before its own descendants, and only FOLDER
     * and INTELLIGENT_FOLDER children are descended into. For a folder F holding document D and
     * folder G holding E, the result is [D, G, E] or [G, E, D], following the order of
     * allChildrenCatalogs.
     */
    public ArrayList<LibraryCatalog> getAllDescendantCatalogs() {
        ArrayList<LibraryCatalog> result = new ArrayList<LibraryCatalog>();
        ArrayList<LibraryCatalog> children = getAllChildrenCatalogs();
        for(LibraryCatalog catalog : children) {
            result.add(catalog);

            if (catalog.getCatalogType().equals(CatalogType.FOLDER) || catalog.getCatalogType().equals(CatalogType.INTELLIGENT_FOLDER))
            {
                result.addAll(catalog.getAllDescendantCatalogs());
            }
        }

        return result;
    }

    /**
     * With CDS loading, a library that has publication infos, and a catalog that is neither an
     * intelligent folder nor inside one, the children are filtered and the result cached. In every
     * other case the live allChildrenCatalogs list is returned and nothing is cached, so callers
     * then get the mutable child list itself.
     */
    public ArrayList<LibraryCatalog> getDirectValidCatalogs() {
        if(directValidCatalogs == null) {
            if (library.getLibraryLoadInfo().useCDS()) {
                if (getLibrary().getValidApplicationPublicationInfos()!= null && !getCatalogType().equals(CatalogType.INTELLIGENT_FOLDER) && getParentIntelligentFolder() == null) {
                    keepPublicationsWithInfos(getLibrary().getValidApplicationPublicationInfos());
                    return directValidCatalogs;
                }

                return allChildrenCatalogs;
            }
            else {
                return allChildrenCatalogs;
            }
        }
        else {
            return this.directValidCatalogs;
        }
    }

    /**
     * Starts from a copy of every child and removes those the info array rejects; removal relies
     * on equals, so it matches by catalogId and library. The index is reset because it may have
     * been built from the unfiltered children.
     */
    private void keepPublicationsWithInfos(ArrayList<CDSValidApplicationPublicationInfo> validApplicationPublicationInfos) {
        directValidCatalogs = new ArrayList<LibraryCatalog>();
        directValidCatalogs.addAll(getAllChildrenCatalogs());

        resetIndexCatalog();

        for(LibraryCatalog catalog : getAllChildrenCatalogs()) {
            if(!CDSValidApplicationPublicationInfo.isCatalogValidWithInfoArray(catalog, validApplicationPublicationInfos)) {
                directValidCatalogs.remove(catalog);
            }
        }
    }

    /**
     * Clears the children in place and drops the cached index, but leaves directValidCatalogs as
     * it was; call resetDirectValidCatalogs as well to rebuild the filtered list.
     */
    public void resetChildCatalogs() {
        this.resetIndexCatalog();

        allChildrenCatalogs.clear();
    }

    public void resetDirectValidCatalogs() {
        directValidCatalogs = null;
    }

    /**
     * The parent link must be set here for getParentIntelligentFolder, getCatalogStack and the CDS
     * check in getDirectValidCatalogs to see this folder as an ancestor.
     */
    public void addChildCatalog(LibraryCatalog catalog) {
        catalog.setParentCatalog(this);
        getAllChildrenCatalogs().add(catalog);
    }

    /**
     * Returns the nearest intelligent-folder ancestor, searching from the direct parent upward;
     * for root > IF > F > this it returns IF, and for a chain with none it reaches the root and
     * returns null.
     */
    public LibraryCatalog getParentIntelligentFolder() {
        LibraryCatalog result;

        if (parentCatalog == null) {
            result = null;
        }
        else if (parentCatalog.getCatalogType().equals(CatalogType.INTELLIGENT_FOLDER)) {
            result = parentCatalog;
        }
        else {
            result = parentCatalog.getParentIntelligentFolder();
        }

        return result;
    }

    /**
     * Chooses the index order from the library's sort type; any type other than the two
     * publish-date ones keeps the order of getDirectValidCatalogs without sorting.
     */
    private ArrayList<LibraryCatalog> doGetAllIndexCatalogs() {
        ArrayList<LibraryCatalog> allChildrenCatalogs = null;

        if (getLibrary().getIndexSortType().equals(IndexSortType.PUBLISH_DATE_NEWEST_FIRST)) {
            allChildrenCatalogs = getLibraryCatalogsSortedByDateNewestFirst();
        }
        else if (getLibrary().getIndexSortType().equals(IndexSortType.PUBLISH_DATE_OLDEST_FIRST)) {
            allChildrenCatalogs = getLibraryCatalogsSortedByDateOldestFirst();
        }
        else {
            allChildrenCatalogs = getDirectValidCatalogs();
        }

        return allChildrenCatalogs;
    }

    /**
     * Sorts a copy, so the cached valid-children list keeps its order. Dates come through
     * getPublishDate, which returns the current time when unset, so undated catalogs sort with the
     * newest.
     */
    public ArrayList<LibraryCatalog> getLibraryCatalogsSortedByDateOldestFirst() {
        ArrayList<LibraryCatalog> result = new ArrayList<LibraryCatalog>(getDirectValidCatalogs());

        Collections.sort(result, new Comparator<LibraryCatalog>() {
            @Override
            public int compare(LibraryCatalog lhs, LibraryCatalog rhs) {
                int result;

                if (lhs.getPublishDate() == null) {
                    result = -1;
                }
                else if (rhs.getPublishDate() == null) {
                    result =  1;
                }
                else {
                    result = lhs.getPublishDate().compareTo(rhs.getPublishDate());
                }

                return result;
            }
        });

        return result;
    }

    /**
     * Same as the oldest-first sort with the arguments of compareTo swapped: dates of 2020 and
     * 2022 yield the 2022 catalog first.
     */
    public ArrayList<LibraryCatalog> getLibraryCatalogsSortedByDateNewestFirst() {
        ArrayList<LibraryCatalog> result = new ArrayList<LibraryCatalog>(getDirectValidCatalogs());

        Collections.sort(result, new Comparator<LibraryCatalog>() {
            @Override
            public int compare(LibraryCatalog lhs, LibraryCatalog rhs) {
                int result;

                if (lhs.getPublishDate() == null) {
                    result = 1;
                }
                else if (rhs.getPublishDate() == null) {
                    result =  -1;
                }
                else {
                    result = rhs.getPublishDate().compareTo(lhs.getPublishDate());
                }

                return result;
            }
        });

        return result;
    }

    public String getCompleteDownloadedCatalogId() {
        return String.format("COMPLETELY_DOWNLOADED_%s", getUniqueCatalogId());
    }

    /**
     * Library id and catalog id joined by an underscore, for example "lib1_c7"; it is the suffix
     * of the download, read and bookmarks keys and the name of the external storage folder.
     */
    public String getUniqueCatalogId() {
        return String.format("%s_%s", getLibrary().getLibraryId(), this.getCatalogId());
    }

    public String getReadCatalogId() {
        return String.format("READ_%s", getUniqueCatalogId());
    }

    public String getBookmarksCatalogId() {
        return String.format("BOOKMARKS_%s", getUniqueCatalogId());
    }

    /**
     * The recorded download version is cleared before the files are removed, so isDownloaded
     * already reports false while the directory is being deleted.
     */
    public void archive() {
        setIsDownloaded(false);

        DownloadCatalogStatusManager.getInstance().catalogArchived(this);
        
        FileUtils.deleteDirectory(getLocalBaseDir(), true);
    }

    /**
     * Catalogs that are auto-downloadable, have no version or are in URL mode always count as
     * current. Otherwise the published version must equal the one recorded at download: version
     * "3" with recorded "2" gives false, and no recorded version also gives false.
     */
    public boolean isUpToDate() {
        return isCatalogAutodownloadable() || this.version == null || this.isUrlMode() ? true : this.version.equals(this.getLastDownloadedVersion());
    }

    public boolean canBeBought() {
        return getSku() != null;
    }

    /**
     * The catalog's private folder is named after catalogId inside the library's catalogs
     * directory.
     */
    public File getLocalBaseDir() {
        File localCatalogsDir = this.library.getLocalCatalogsDir();
        return new File(localCatalogsDir,this.catalogId);
    }

    /**
     * Auto-downloadable catalogs resolve originalPath against the sync directory for file-sharing
     * libraries, or else the library's local directory. Interactive catalogs sit directly in the
     * local base dir. Other types are first looked for under external storage in a folder named by
     * getUniqueCatalogId, and when that file is missing the same relative path under the local
     * base dir is returned, whether or not it exists.
     */
    public File getLocalFile() {
        File result;
        if (isCatalogAutodownloadable()) {
            if (this.library.getLibraryLoadInfo().getType().equals(LibraryLoadInfoType.FILE_SHARING)) {
                result = new File(this.library.getLibraryLoadInfo().getLibraryLocalSyncBaseDir(), getOriginalPath());
            }
            else {
                result = new File(this.library.getLocalDir(), getOriginalPath());
            }
        }
        else if (this.getCatalogType().equals(CatalogType.INTERACTIVE)){
            String fileName = FileUtils.getBaseName(this.getPath());
            result = new File(this.getLocalBaseDir(), fileName);
        }
        else {
            String fileName = FileUtils.getFileName(this.getPath());
            File sdCardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

            result = new File(sdCardDir, String.format("%s/%s", this.getUniqueCatalogId(), fileName));
            if (!result.exists()) {
                result = new File(this.getLocalBaseDir(), String.format("%s/%s", this.getUniqueCatalogId(), fileName));
            }
        }

        return result;
    }

    /**
     * Uses the same external-storage-then-local fallback as getLocalFile, applied to the name
     * taken from getDownloadableResourcesPath.
     */
    public File getLocalDownloadableResourcesFile() {
        File result;

        if (this.getCatalogType().equals(CatalogType.INTERACTIVE)){
            String fileName = FileUtils.getBaseName(this.getDownloadableResourcesPath());
            result = new File(this.getLocalBaseDir(), fileName);
        }
        else {
            String fileName = FileUtils.getFileName(this.getDownloadableResourcesPath());
            File sdCardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

            result = new File(sdCardDir, String.format("%s/%s", this.getUniqueCatalogId(), fileName));
            if (!result.exists()) {
                result = new File(this.getLocalBaseDir(), String.format("%s/%s", this.getUniqueCatalogId(), fileName));
            }
        }

        return result;
    }

    /**
     * Page numbers go straight into the file name: page 3 gives "infocatalog-page-3.xml".
     * Interactive catalogs read it from the local base dir; others first try external storage,
     * then the local base dir.
     */
    public File getLocalPageFile(int numPage) {
        File result;
        String xmlFileName = String.format("infocatalog-page-%d.xml", numPage);

        if (this.getCatalogType().equals(CatalogType.INTERACTIVE)){
            result = new File(this.getLocalBaseDir(), xmlFileName);
        }
        else {
            File sdCardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

            result = new File(sdCardDir, String.format("%s/%s", this.getUniqueCatalogId(), xmlFileName));
            if (!result.exists()) {
                result = new File(this.getLocalBaseDir(), String.format("%s/%s", this.getUniqueCatalogId(), xmlFileName));
            }
        }

        return result;
    }

    public File getInteractiveCatalogXMLFile() {
        return new File(this.getLocalBaseDir(), "infocatalog.xml");
    }

    public File getInteractiveCatalogDownloadableResourcesFile() {
        return new File(this.getLocalBaseDir(), "infocatalog-downloadable-resources.xml");
    }

    /**
     * A store product that is not a NonConsumableProduct is checked only against subscriptions
     * listing this catalog as valid. Without a product, or with a NonConsumableProduct, a stored
     * purchase or any currently valid related subscription is enough.
     */
    public boolean isBoughtNow() {
        return this.storeProduct != null && !(this.storeProduct instanceof NonConsumableProduct) ? this.isValidWithSubscription() : this.isBoughtNowDirectlyOrWithSuscription();
    }

    /**
     * Returns true at once when a purchase exists; otherwise scans the related subscriptions and
     * stops at the first one valid now, returning false only when the list runs out first. An
     * empty list therefore gives false.
     */
    private boolean isBoughtNowDirectlyOrWithSuscription() {
        boolean result = true;
        Purchase purchase = getPurchase();
        if (purchase == null) {
            Iterator iterator = getRelatedAndroidSubscriptions().iterator();
            LibrarySubscription subscription;
            do {
                if(!iterator.hasNext()) {
                    return false;
                }

                subscription = (LibrarySubscription)iterator.next();
            }
            while(!subscription.isValidNow());
        }
        return result;
    }

    private boolean isValidWithSubscription() {
        boolean result;

        for (LibrarySubscription subscription : getAndroidSubscriptionsWhereIAmValid()) {
            if (subscription.isValidNow()) {
                result = true;
                return result;
            }
        }

        result = false;

        return result;
    }

    /**
     * A subscription is kept when its valid catalogs for this library contain this catalog,
     * matched by equals on catalogId and library.
     */
    public ArrayList<LibrarySubscription> getAndroidSubscriptionsWhereIAmValid() {
        ArrayList<LibrarySubscription> result = new ArrayList<LibrarySubscription>();

        for (LibrarySubscription subscription : this.getLibrary().getAndroidSubscriptions()) {

            ArrayList<LibraryCatalog> catalogs = subscription.validCatalogsForLibrary(this.getLibrary());

            if (catalogs.contains(this)) {
                result.add(subscription);
            }
        }

        return result;
    }

    private ArrayList<LibrarySubscription> getRelatedAndroidSubscriptions() {

        return this.library.getRelatedAndroidSubscriptionsForCatalog(this);
    }

    /**
     * Download progress is tracked by DownloadCatalogStatusManager, not by this object, so the
     * downloading field plays no part here.
     */
    public boolean isDownloading() {
        return DownloadCatalogStatusManager.getInstance().isCatalogDownloading(this);
    }

    /**
     * Some returned strings differ from the constant names, for example BOUGHT_AND_DOWNLOADED
     * gives "BOUGHT_DOWNLOADED", so code that matches these values must use the strings exactly as
     * written here. A null status throws NullPointerException at the switch.
     */
    public static String libraryCatalogStatusToString(LibraryCatalogStatus status)
    {
        String result;
        switch (status) {
            case NOT_BOUGHT:
                result = "NOT_BOUGHT";
                break;
            case NOT_DOWNLOADED:
                result = "NOT_DOWNLOADED";
                break;
            case BOUGHT_AND_NOT_DOWNLOADED:
                result = "BOUGHT_NOT_DOWNLODADED";
                break;
            case BOUGHT_AND_DOWNLOADING:
                result =  "BOUGHT_DOWNLOADING";
                break;
            case BOUGHT_AND_DOWNLOADED:
                result =  "BOUGHT_DOWNLOADED";
                break;
            case DOWNLOADED:
                result =  "DOWNLOADED";
                break;
            case DOWNLOADING:
                result =  "DOWNLOADING";
                break;
            case BOUGHT_AND_DOWNLOAD_PENDING_UPDATE:
                result = "BOUGHT_DOWNLOADED_PENDING_UPDATE";
                break;
            case DOWNLOADED_PENDING_UPDATE:
                result = "DOWNLOADED_PENDING_UPDATE";
                break;
            default:
                result = "UNKNOWN";
                break;
        }

        return result;
    }

    public boolean isDownloadedOrIsUrl()
    {
        return this.isUrlMode() ? true : this.isDownloaded();
    }

    /**
     * Auto-downloadable catalogs always count as downloaded. Otherwise a recorded version is
     * required and a file must exist: INTERACTIVE and INTERACTIVE_PACKAGE need infocatalog.xml in
     * the local base dir, and all other types need the file from getLocalFile.
     */
    public boolean isDownloaded() {
        boolean result;
        
        if (isCatalogAutodownloadable()) {

            result = true;
        }
        else {
            String lastDownloadVersion = getLastDownloadedVersion();
            result = lastDownloadVersion != null ? !this.getCatalogType().equals(CatalogType.INTERACTIVE) && !this.getCatalogType().equals(CatalogType.INTERACTIVE_PACKAGE) ? this.getLocalFile().exists() : this.getInteractiveCatalogXMLFile().exists() : false;
        }

        return result;
    }

    /**
     * Marking as downloaded records the current version, which makes isUpToDate true until the
     * version changes, and notifies the status manager. Unmarking only clears the key and does not
     * notify the manager.
     */
    public void setIsDownloaded(boolean value) {
        if (value) {
            setLastDownloadedVersion(this.getVersion());
            DownloadCatalogStatusManager.getInstance().catalogFinishedDownload(this);
        }
        else {
            setLastDownloadedVersion(null);
        }
    }

    public String getLastDownloadedVersion() {
        String completeId = getCompleteDownloadedCatalogId();
        return COInteractiveViewerApplicationCache.getInstance().getString(completeId);
    }

    public void setLastDownloadedVersion(String lastDownloadedVersion) {
        String completeId = getCompleteDownloadedCatalogId();
        // Saving null is how setIsDownloaded(false) clears the record, so isDownloaded and
        // isUpToDate treat the catalog as never downloaded.
        COInteractiveViewerApplicationCache.getInstance().saveString(completeId, lastDownloadedVersion);
    }

    public boolean isRead() {
        String readId = getReadCatalogId();
        // Defaults to unread when the key has never been saved.
        return COInteractiveViewerApplicationCache.getInstance().getBoolean(readId, false);
    }

    public void setIsRead(boolean value) {
        String readId = getReadCatalogId();
        COInteractiveViewerApplicationCache.getInstance().saveBoolean(readId, value);
    }

    /**
     * Folder, intelligent folder and go-up entries always report DOWNLOADED. For items, an active
     * download wins first. A purchasable item that is not bought is NOT_BOUGHT; a bought item that
     * is downloaded or in URL mode is BOUGHT_AND_DOWNLOADED when up to date and pending update
     * otherwise. Example: SKU present, purchase stored, local file present, version "3" but "2"
     * recorded gives BOUGHT_AND_DOWNLOAD_PENDING_UPDATE.
     */
    public LibraryCatalogStatus getStatus() {
        LibraryCatalogStatus result;
        if (!this.getCatalogType().equals(CatalogType.FOLDER) && !this.getCatalogType().equals(CatalogType.INTELLIGENT_FOLDER) && !this.getCatalogType().equals(CatalogType.GO_UP_FOLDER)) {
            if (this.canBeBought()) {
                result = isDownloading() ? LibraryCatalogStatus.BOUGHT_AND_DOWNLOADING : this.isBoughtNow() ? this.isDownloadedOrIsUrl() ? (this.isUpToDate() ? LibraryCatalogStatus.BOUGHT_AND_DOWNLOADED : LibraryCatalogStatus.BOUGHT_AND_DOWNLOAD_PENDING_UPDATE) : LibraryCatalogStatus.BOUGHT_AND_NOT_DOWNLOADED : LibraryCatalogStatus.NOT_BOUGHT;
            } else {
                result = isDownloading() ? LibraryCatalogStatus.DOWNLOADING : isDownloadedOrIsUrl() ? (isUpToDate() ? LibraryCatalogStatus.DOWNLOADED : LibraryCatalogStatus.DOWNLOADED_PENDING_UPDATE) : LibraryCatalogStatus.NOT_DOWNLOADED;
            }
        } else {
            result = LibraryCatalogStatus.DOWNLOADED;
        }

        return result;
    }

    public boolean hasSkuDetails() {
        return getSkuDetails() != null;
    }

    public boolean isShowIndexButton() {
        return showIndexButton != null
                ? showIndexButton
                : library.isShowIndexButton();
    }

    public void setShowIndexButton(Boolean showIndexButton) {
        this.showIndexButton = showIndexButton;
    }

    public boolean isShowPageSlider() {
        return showPageSlider != null
                ? showPageSlider
                : library.isShowPageSlider();
    }

    public void setShowPageSlider(Boolean showPageSlider) {
        this.showPageSlider = showPageSlider;
    }

    public boolean isEnableRemoteControl() {
        return enableRemoteControl != null
                ? enableRemoteControl
                : library.isEnableRemoteControl();
    }

    public void setEnableRemoteControl(Boolean enableRemoteControl) {
        this.enableRemoteControl = enableRemoteControl;
    }

    public Boolean getEnableVoiceChangePage() {
        return enableVoiceChangePage;
    }

    public void setEnableVoiceChangePage(Boolean enableVoiceChangePage) {
        this.enableVoiceChangePage = enableVoiceChangePage;
    }

    public Boolean getEnableVoiceRecognition() {
        return enableVoiceRecognition;
    }

    public void setEnableVoiceRecognition(Boolean enableVoiceRecognition) {
        this.enableVoiceRecognition = enableVoiceRecognition;
    }

    public boolean isShowExitButton() {
        return showExitButton != null
                ? showExitButton
                : library.isShowExitButton();
    }

    public void setShowExitButton(Boolean showExitButton) {
        this.showExitButton = showExitButton;
    }

    public boolean isShowBookmarksButton() {
        return showBookmarksButton != null
                ? showBookmarksButton
                : library.isShowBookmarksButton();
    }

    public void setShowBookmarksButton(Boolean showBookmarksButton) {
        this.showBookmarksButton = showBookmarksButton;
    }

    public boolean isShowCatalogMenu() {
        return showCatalogMenu != null
                ? showCatalogMenu
                : library.isShowCatalogMenu();
    }

    public void setShowCatalogMenu(Boolean showCatalogMenu) {
        this.showCatalogMenu = showCatalogMenu;
    }

    public boolean isEnableTapNavigation() {
        return enableTapNavigation;
    }

    public void setEnableTapNavigation(Boolean enableTapNavigation) {
        this.enableTapNavigation = enableTapNavigation;
    }

    public boolean isShowShareButton() {
        return showShareButton != null
                ? showShareButton
                : library.isShowShareButton();
    }

    public void setShowShareButton(Boolean showShareButton) {
        this.showShareButton = showShareButton;
    }

    public ChangePageMode getChangePageMode() {
        return changePageMode;
    }

    public void setChangePageMode(ChangePageMode changePageMode) {
        this.changePageMode = changePageMode;
    }

    public AndroidBackButtonMode getAndroidBackButtonMode() {
        // Falls back to the library's mode when this catalog has none of its own.
        return this.androidBackButtonMode == null ? library.getAndroidBackButtonMode() : this.androidBackButtonMode;
    }

    public void setAndroidBackButtonMode(AndroidBackButtonMode androidBackButtonMode) {
        this.androidBackButtonMode = androidBackButtonMode;
    }

    public Integer getNumPages() {
        return numPages;
    }

    public void setNumPages(Integer numPages) {
        this.numPages = numPages;
    }

    public String getDownloadableResourcesChecksum() {
        return downloadableResourcesChecksum;
    }

    public void setDownloadableResourcesChecksum(String downloadableResourcesChecksum) {
        this.downloadableResourcesChecksum = downloadableResourcesChecksum;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isEnableTextSearch() {
        return enableTextSearch;
    }

    public void setEnableTextSearch(boolean enableTextSearch) {
        this.enableTextSearch = enableTextSearch;
    }

    public ArrayList<String> getDeviceTypes() {
        return deviceTypes;
    }

    public void setDeviceTypes(ArrayList<String> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }

    public ArrayList<String> getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList<String> languages) {
        this.languages = languages;
    }

    public String getMinimumAppVersion() {
        return minimumAppVersion;
    }

    public void setMinimumAppVersion(String minimumAppVersion) {
        this.minimumAppVersion = minimumAppVersion;
    }

    public boolean updateAppNeeded() {
        // No minimum means no update. Otherwise an update is needed when versionCompare ranks the
        // running app version below minimumAppVersion, that is, gives a negative result.
        return (minimumAppVersion == null) ? false : StringUtils.versionCompare(COInteractiveViewerApplication.getInstance().getApplicationVersion(), minimumAppVersion) < 0;
    }

    /**
     * Built from the same two fields as equals, so catalogs equal by id and library land in the
     * same hash bucket.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((catalogId == null) ? 0 : catalogId.hashCode());
        result = prime * result + ((library == null) ? 0 : library.hashCode());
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
        LibraryCatalog other = (LibraryCatalog) obj;
        if (catalogId == null) {
            if (other.catalogId != null)
                return false;
        } else if (!catalogId.equals(other.catalogId))
            return false;
        if (library == null) {
            if (other.library != null)
                return false;
        } else if (!library.equals(other.library))
            return false;
        return true;
    }

    /**
     * Null when no store details have been loaded, so callers must handle a missing price.
     */
    public String getPriceString() {
        return this.hasSkuDetails() ? this.getSkuDetails().getPrice() : null;

    }
    
    public boolean isPathLocal() {
        return !(this.path.startsWith("http") || this.path.startsWith("www"));
    }

    /**
     * Fills the placeholders from the stored credentials, using empty strings when none are saved.
     * "#APPID#" is replaced before "#APPID" so the full token is consumed whole; the reverse order
     * would leave a stray "#". Example: ".../list?u=#USER#&a=#APPID#" with user "ana" and app
     * "lib1" becomes ".../list?u=ana&a=lib1".
     */
    public String getIntelligentFolderUrlForCurrentUser() {
        String result = this.getIntelligentFolderUrl();
        String username = COInteractiveViewerApplicationCache.getInstance().getCurrentUsernameForLibraryId(this.library.getLibraryId());
        String password = COInteractiveViewerApplicationCache.getInstance().getCurrentPasswordForLibraryId(this.library.getLibraryId());

        if(username == null) {
            username = "";
        }

        result = result.replace("#USER#", username);

        if(password == null) {
            password = "";
        }

        result = result.replace("#PASSWORD#", password);
        result = result.replace("#LANGUAGE#", this.getLibrary().getCurrentLanguage());
        result = result.replace("#APPID#", this.getLibrary().getLibraryId());
        result = result.replace("#APPID", this.getLibrary().getLibraryId());
        return result;
    }

    public boolean isUseAsRoot() {
        return useAsRoot;
    }

    public void setUseAsRoot(boolean useAsRoot) {
        this.useAsRoot = useAsRoot;
    }

    /**
     * Forces getIndexCatalogs to rebuild and re-sort on its next call; call it after the children
     * or the library sort type change.
     */
    public void resetIndexCatalog() {
        this.indexCatalogs = null;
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

    public boolean isRequireLogin() {
        return requireLogin;
    }

    public void setRequireLogin(boolean requireLogin) {
        this.requireLogin = requireLogin;
    }

    public boolean isDownloadCatalogResourcesOnDemand() {
        return downloadCatalogResourcesOnDemand;
    }

    public void setDownloadCatalogResourcesOnDemand(boolean downloadCatalogResourcesOnDemand) {
        this.downloadCatalogResourcesOnDemand = downloadCatalogResourcesOnDemand;
    }

    public void setStoreProduct(BaseStoreProduct product) {
        this.storeProduct = product;
    }

    public BaseStoreProduct getStoreProduct() {
        return storeProduct;
    }

    /**
     * Ancestors only, root first: each parent is inserted at index 0, so for root > F > this the
     * result is [root, F], and a catalog with no parent gives an empty list.
     */
    public ArrayList<LibraryCatalog> getCatalogStack() {
        LibraryCatalog currentCatalog;
        ArrayList<LibraryCatalog> array = new ArrayList<LibraryCatalog>();

        currentCatalog = this.getParentCatalog();
        while(currentCatalog != null) {
            array.add(0, currentCatalog);
            currentCatalog = currentCatalog.getParentCatalog();
        }

        return array;
    }

    /**
     * Matches by equals on catalogId and library, and leaves the cached valid and index lists
     * unchanged.
     */
    public void removeCatalog(LibraryCatalog catalogToDelete) {
        allChildrenCatalogs.remove(catalogToDelete);
    }

    public CatalogVideoType getCatalogVideoType() {
        return catalogVideoType;
    }

    public void setCatalogVideoType(CatalogVideoType catalogVideoType) {
        this.catalogVideoType = catalogVideoType;
    }

    public CatalogWebType getCatalogWebType() {
        return catalogWebType;
    }

    public void setCatalogWebType(CatalogWebType catalogWebType) {
        this.catalogWebType = catalogWebType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isUrlMode() {
        return isCatalogUrlMode(this);
    }

    public static boolean isCatalogUrlMode(LibraryCatalog catalog) {
        // Any non-null URL, even an empty one, puts the catalog in URL mode, which makes it count
        // as downloaded and up to date.
        return catalog.getUrl() != null;
    }

    public boolean isEnableShare() {
        return enableShare;
    }

    public void setEnableShare(boolean enableShare) {
        this.enableShare = enableShare;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isShowNavigationBar() {
        return showNavigationBar;
    }

    public void setShowNavigationBar(boolean showNavigationBar) {
        this.showNavigationBar = showNavigationBar;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    private boolean isCatalogAutodownloadable() {
        // Only WEB catalogs of the GOOGLE_MAPS kind qualify; these skip version tracking and
        // always count as downloaded.
        return getCatalogType().equals(CatalogType.WEB) && getCatalogWebType().equals(CatalogWebType.GOOGLE_MAPS);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
