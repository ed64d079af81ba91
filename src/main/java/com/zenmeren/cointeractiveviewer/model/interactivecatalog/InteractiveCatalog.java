/*
 * Holds one parsed catalog: its layout settings, page list, index pages, actions, variables and
 * downloadable resources, built through the static builder with the application-wide catalog
 * parser. Page slots can hold unparsed placeholders that getPage parses on request and stores
 * back, so libraryCatalog must be set before pages, bookmarks, the variable fallback or
 * isCheckUpdates are used. Several values are derived on first use and then cached: the bookmark
 * list (loaded from the application cache and written back on each add or remove), the page-number
 * map for index pages, the page-id map for downloadable resources, and two read-only SQLite search
 * databases that clearResources closes. The two maps are built once from the lists present at
 * their first call, so later changes to those lists are not reflected in them.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

import android.database.sqlite.SQLiteDatabase;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplicationCache;
import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogPageIndexPath;
import com.zenmeren.cointeractiveviewer.model.DownloadableResource;
import com.zenmeren.cointeractiveviewer.model.Size;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.BaseCatalogAction;
import com.zenmeren.cointeractiveviewer.model.io.Variable;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;
import com.zenmeren.cointeractiveviewer.parser.IInteractiveCatalogParser;
import com.zenmeren.commons.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InteractiveCatalog
{
    private String catalogId;
    private LibraryCatalog libraryCatalog;
    private String title;
    private boolean fullScreen;
    private InteractiveCatalogNavigationType navigationType;
    private InteractiveCatalogPageAlignmentType horizontalAlignmentType;
    private Size horizontalSize;
    private Size verticalSize;
    private Size universalSize;
    /**
     * Indexed by page number; a slot may be null or a page whose page number is still null, and
     * getPage treats both as not yet parsed and replaces the slot in place.
     */
    private ArrayList<CatalogPage> pages;
    /**
     * A null slot is filled by getIndexPage from the page at the same position in pages.
     */
    private ArrayList<CatalogIndexPage> indexPages;
    private ArrayList<BaseCatalogAction> beforeOpenActions;
    private ArrayList<DownloadableResource> downloadableResources;
    private HashMap<Long, BasePageItem> pageItemsHash;
    private int numPagesPreload;
    private int numPagesInMemory;
    private InteractiveCatalogOrganizationType catalogOrganizationType;
    /**
     * Null until getBookmarks loads it; addBookmarkedPage and removeBookmarkedPage use it
     * directly, so getBookmarks must have run first.
     */
    private ArrayList<Integer> bookmarks;
    private ArrayList<Variable> variables;
    private boolean firstPageLeft;
    private Integer indexPageNumber;
    private InteractiveCatalogIndexType indexType;
    private InteractiveCatalogZoomMode zoomMode;
    /**
     * Boxed so that null means unset, in which case isCheckUpdates falls back to the library's
     * single-issue flag.
     */
    private Boolean checkUpdates;
    private Integer backgroundColor;
    private boolean autoPlayEnabled;
    /**
     * Maps a page number to its position in indexPages; null until getIndexPagesHash first builds
     * it.
     */
    private HashMap<Integer, Integer> indexPagesHash;
    private String horizontalTextSearchDatabasePath;
    private String verticalTextSearchDatabasePath;
    /**
     * Both databases are opened read-only from the matching path on first access and released by
     * clearResources.
     */
    private SQLiteDatabase horizontalTextSearchDatabase;
    private SQLiteDatabase verticalTextSearchDatabase;
    private int minSearchLength;
    private boolean fillMode;
    private boolean useSAXParser;
    /**
     * Page id to the resources that list that page; null until the first lookup by page.
     */
    private HashMap<String, ArrayList<DownloadableResource>> downloadableResourcesHash;

    /**
     * Sets the defaults: not full screen, border-center alignment, organized by pages, one page in
     * memory, two preloaded and a three-character minimum search; bookmarks, both maps, indexType,
     * navigationType and zoomMode stay null, so indexType must be set before getNumberOfIndexPage
     * is called.
     */
    public InteractiveCatalog()
    {
        super();

        this.fullScreen = false;
        this.useSAXParser = true;
        this.minSearchLength = 3;
        this.pages = new ArrayList<CatalogPage>();
        this.indexPages = new ArrayList<>();
        this.beforeOpenActions = new ArrayList<BaseCatalogAction>();
        this.pageItemsHash = new HashMap<Long, BasePageItem>();
        this.variables = new ArrayList<Variable>();
        this.horizontalAlignmentType = InteractiveCatalogPageAlignmentType.BORDER_CENTER_ALIGNED;
        this.numPagesInMemory = 1;
        this.numPagesPreload = 2;
        this.catalogOrganizationType = InteractiveCatalogOrganizationType.PAGES;
        this.downloadableResources = new ArrayList<DownloadableResource>();
    }

    public String getCatalogId()
    {
        return catalogId;
    }

    public void setCatalogId(String catalogId)
    {
        this.catalogId = catalogId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public InteractiveCatalogNavigationType getNavigationType()
    {
        return navigationType;
    }

    public void setNavigationType(InteractiveCatalogNavigationType navigationType)
    {
        this.navigationType = navigationType;
    }

    public InteractiveCatalogPageAlignmentType getHorizontalAlignmentType()
    {
        return horizontalAlignmentType;
    }

    public void setHorizontalAlignmentType(InteractiveCatalogPageAlignmentType horizontalAlignmentType)
    {
        this.horizontalAlignmentType = horizontalAlignmentType;
    }

    public Size getHorizontalSize()
    {
        return horizontalSize;
    }

    public void setHorizontalSize(Size size)
    {
        this.horizontalSize = size;
    }

    public Size getVerticalSize()
    {
        return verticalSize;
    }

    public void setVerticalSize(Size size)
    {
        this.verticalSize = size;
    }

    public Size getUniversalSize()
    {
        return universalSize;
    }

    public void setUniversalSize(Size universalSize)
    {
        this.universalSize = universalSize;
    }

    /**
     * Wraps the number as a root index with no child index, so the top-level page itself is
     * returned.
     */
    public synchronized CatalogPage getPage(int numPage)
    {
        return this.getPage(new CatalogPageIndexPath(numPage, null));
    }

    /**
     * Returns null when the root index is outside 0..size-1; otherwise parses the root page if
     * needed and returns it or one of its children. For a catalog of 10 pages, root 10 gives null,
     * and root 3 with child 1 returns the second child page of page 3. Synchronized so a second
     * thread asking for the same unparsed page waits and then finds it already stored.
     */
    public synchronized CatalogPage getPage(CatalogPageIndexPath catalogPageIndex)
    {
        CatalogPage page = null;
            if (catalogPageIndex.getRootIndex() < this.pages.size() && catalogPageIndex.getRootIndex() >= 0)
            {
                CatalogPage loadedPage = this.pages.get(catalogPageIndex.getRootIndex());
                // Pages are parsed lazily the first time they are requested
                if (loadedPage == null || loadedPage.getPageNumber() == null)
                {
                    IInteractiveCatalogParser interactiveCatalogParser = COInteractiveViewerApplication.getInstance().getInteractiveCatalogParser();
                    // Libraries with expanded page XML keep each page in its own local file;
                    // otherwise the parser is handed this catalog and the page index.
                    if (this.libraryCatalog.getLibrary().isExpandPagesXml()) {
                        File interactiveCatalogPageFile = this.libraryCatalog.getLocalPageFile(catalogPageIndex.getRootIndex());
                        loadedPage = interactiveCatalogParser.parseInteractiveCatalogPageFile(interactiveCatalogPageFile, this);
                    } else {
                        loadedPage = interactiveCatalogParser.parseCatalogPage(this, catalogPageIndex.getRootIndex());
                    }
                    // Setting the page number makes the check above see the page as parsed on
                    // later calls; the slot is replaced without changing the list size.
                    loadedPage.setPageNumber(catalogPageIndex.getRootIndex());
                    this.pages.set(catalogPageIndex.getRootIndex(), loadedPage);
                }
                // A child index selects from the parsed page's child pages instead of returning
                // the page itself.
                if (catalogPageIndex.getChildIndex() != null) {
                    page = loadedPage.getChildPages().get(catalogPageIndex.getChildIndex());
                } else {
                    page = loadedPage;
                }
            }

        return page;
    }

    /**
     * True for any non-null slot, including a placeholder whose page number is still null; numPage
     * must lie within 0..size-1, or the list lookup throws.
     */
    public boolean hasLoadedPage(int numPage)
    {
        CatalogPage page = pages.get(numPage);
        return page != null;
    }

    /**
     * Builds and caches an index page on first request by copying the title, both index image
     * containers and the description of the catalog page at the same position. numPage must have a
     * slot in indexPages and a page in pages.
     */
    public CatalogIndexPage getIndexPage(int numPage)
    {
        CatalogIndexPage indexPage = indexPages.get(numPage);
        if (indexPage == null) {
            CatalogPage page = this.getPage(numPage);
            indexPage = new CatalogIndexPage();
            indexPage.setCatalog(this);
            indexPage.setTitle(page.getTitle());
            indexPage.setHorizontalIndexImageContainer(page.getHorizontalIndexImageContainer());
            indexPage.setVerticalIndexImageContainer(page.getVerticalIndexImageContainer());
            indexPage.setPageDescription(page.getPageDescription());
            indexPage.setNumPage(numPage);
            this.indexPages.set(numPage, indexPage);
        }

        return indexPage;
    }

    public void addPage(CatalogPage catalogPage)
    {
        this.pages.add(catalogPage);
    }

    /**
     * Position found through equals; -1 when the page is not in the list.
     */
    public int getNumberOfPage(CatalogPage catalogPage)
    {
        return this.pages.indexOf(catalogPage);
    }

    /**
     * CUSTOM_PAGES searches indexPages and every other type searches pages; -1 when not found.
     */
    public int getNumberOfIndexPage(CatalogPage catalogPage) {
        if (indexType.equals(InteractiveCatalogIndexType.CUSTOM_PAGES)) {
            return this.getIndexPages().indexOf(catalogPage);
        } else {
            return this.pages.indexOf(catalogPage);
        }
    }

    public int getNumberOfPages()
    {
        return this.pages.size();
    }

    public int getNumberOfIndexPages() {
        return indexPages.size();
    }

    public Integer getIndexPageNumber()
    {
        return indexPageNumber;
    }

    public void setIndexPageNumber(Integer indexPageNumber)
    {
        this.indexPageNumber = indexPageNumber;
    }

    public boolean isFullScreen()
    {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen)
    {
        this.fullScreen = fullScreen;
    }

    public ArrayList<BaseCatalogAction> getBeforeOpenActions()
    {
        return beforeOpenActions;
    }

    public void setBeforeOpenActions(ArrayList<BaseCatalogAction> beforeOpenActions)
    {
        this.beforeOpenActions = beforeOpenActions;
    }

    public ArrayList<DownloadableResource> getDownloadableResources()
    {
        return downloadableResources;
    }

    public void setDownloadableResources(ArrayList<DownloadableResource> downloadableResources)
    {
        this.downloadableResources = downloadableResources;
    }

    public LibraryCatalog getLibraryCatalog()
    {
        return libraryCatalog;
    }

    public void setLibraryCatalog(LibraryCatalog libraryCatalog)
    {
        this.libraryCatalog = libraryCatalog;
    }

    public HashMap<Long, BasePageItem> getPageItemsHash()
    {
        return pageItemsHash;
    }

    public void setPageItemsHash(HashMap<Long, BasePageItem> pageItemsHash)
    {
        this.pageItemsHash = pageItemsHash;
    }

    public int getNumPagesPreload()
    {
        return numPagesPreload;
    }

    public void setNumPagesPreload(int numPagesPreload)
    {
        this.numPagesPreload = numPagesPreload;
    }

    public int getNumPagesInMemory()
    {
        return numPagesInMemory;
    }

    public void setNumPagesInMemory(int numPagesInMemory)
    {
        this.numPagesInMemory = numPagesInMemory;
    }

    public InteractiveCatalogOrganizationType getCatalogOrganizationType()
    {
        return catalogOrganizationType;
    }

    public void setCatalogOrganizationType(InteractiveCatalogOrganizationType catalogOrganizationType)
    {
        this.catalogOrganizationType = catalogOrganizationType;
    }

    public void setBookmarks(ArrayList<Integer> bookmarks)
    {
        this.bookmarks = bookmarks;
    }

    /**
     * Parses the library catalog's XML file with the application-wide parser and returns what the
     * parser builds; the debug log lines bracket the parse.
     */
    static public InteractiveCatalog buildInteractiveCatalogWithLibraryCatalog(LibraryCatalog libraryCatalog)
    {
        IInteractiveCatalogParser parser = COInteractiveViewerApplication.getInstance().getInteractiveCatalogParser();
        LogUtils.d("Antes de parsear catálogo con " + parser);
        InteractiveCatalog interactiveCatalog = parser.parseInteractiveCatalogInfo(libraryCatalog.getInteractiveCatalogXMLFile(), libraryCatalog);
        LogUtils.d("Después de parsear catálogo con " + parser);

        return interactiveCatalog;
    }

    /**
     * Counts as loaded once at least one page slot exists, even if no page has been parsed yet.
     */
    public boolean isInfoCompletelyLoaded()
    {
        return pages.size() > 0;
    }

    /**
     * Each change is saved at once; adding a page that is already bookmarked stores it twice.
     */
    public void addBookmarkedPage(Integer numPage)
    {
        this.bookmarks.add(numPage);
        this.saveBookmarks();
    }

    /**
     * Because numPage is an Integer this calls remove(Object), which deletes the first equal entry
     * and not the element at that position: removing 5 from [2, 5] leaves [2].
     */
    public void removeBookmarkedPage(Integer numPage)
    {
        this.bookmarks.remove(numPage);
        this.saveBookmarks();
    }

    /**
     * Loads from the application cache only on the first call; later calls return the same list,
     * and changes made to it directly are not saved.
     */
    public ArrayList<Integer> getBookmarks()
    {
        if (this.bookmarks == null)
            this.loadBookmarks();
        return bookmarks;
    }

    public ArrayList<Variable> getVariables()
    {
        return variables;
    }

    public void setVariables(ArrayList<Variable> variables)
    {
        this.variables = variables;
    }

    public ArrayList<CatalogIndexPage> getIndexPages()
    {
        return indexPages;
    }

    public boolean isFirstPageLeft()
    {
        return firstPageLeft;
    }

    public void setFirstPageLeft(boolean firstPageLeft)
    {
        this.firstPageLeft = firstPageLeft;
    }

    public InteractiveCatalogIndexType getIndexType()
    {
        return indexType;
    }

    public void setIndexType(InteractiveCatalogIndexType indexType)
    {
        this.indexType = indexType;
    }

    public InteractiveCatalogZoomMode getZoomMode()
    {
        return zoomMode;
    }

    public void setZoomMode(InteractiveCatalogZoomMode zoomMode)
    {
        this.zoomMode = zoomMode;
    }

    /**
     * Starting from an empty list means a missing cache entry gives no bookmarks instead of null.
     */
    private void loadBookmarks()
    {
        this.bookmarks = new ArrayList<Integer>();

        String bookmarksCatalogId = libraryCatalog.getBookmarksCatalogId();
        ArrayList<Integer> pageNumberList = COInteractiveViewerApplicationCache.getInstance().getIntegerArray(bookmarksCatalogId);
        if (pageNumberList != null)
            this.bookmarks.addAll(pageNumberList);
    }

    /**
     * Copies the bookmarks into a new list and saves it under the library catalog's bookmarks id.
     */
    private void saveBookmarks()
    {
        String bookmarksCatalogId = libraryCatalog.getBookmarksCatalogId();
        ArrayList<Integer> pageNumberList = new ArrayList<Integer>();
        for (Integer numPage : bookmarks) {
            pageNumberList.add(numPage);
        }

        COInteractiveViewerApplicationCache.getInstance().saveIntegerArray(bookmarksCatalogId, pageNumberList);
    }

    /**
     * The first catalog variable with an equal name wins; if none matches, the result is whatever
     * the library lookup returns.
     */
    public Variable getVariableWithName(String variableName)
    {
        Variable variable = null;
        for (Variable tempVariable : variables) {
            if (tempVariable.getName().equals(variableName)) {
                variable = tempVariable;
                break;
            }
        }

        // Fall back to the library-wide variables
        if (variable == null)
        {
            variable = this.libraryCatalog.getLibrary().getVariableWithName(variableName);
        }

        return variable;
    }

    /**
     * Catalog variables come first, then library variables; a name defined in both appears twice
     * here, while getVariableWithName returns the catalog one.
     */
    public List<Variable> getAllVariables()
    {
        ArrayList<Variable> allVariables = new ArrayList<Variable>();
        allVariables.addAll(this.variables);
        allVariables.addAll(this.libraryCatalog.getLibrary().getVariables());

        return allVariables;
    }

    /**
     * An explicit value wins; when it is null the library's single-issue flag decides.
     */
    public boolean isCheckUpdates()
    {
        boolean checkUpdates;

        if (this.checkUpdates != null)
            checkUpdates = this.checkUpdates;
        else
        {
            checkUpdates = this.libraryCatalog.getLibrary().isSingleIssueApp();
        }

        return checkUpdates;
    }

    public void setCheckUpdates(Boolean checkUpdates)
    {
        this.checkUpdates = checkUpdates;
    }

    public Integer getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(Integer backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public boolean isAutoPlayEnabled()
    {
        return autoPlayEnabled;
    }

    public void setAutoPlayEnabled(boolean autoPlayEnabled)
    {
        this.autoPlayEnabled = autoPlayEnabled;
    }

    /**
     * Numbers the index pages in list order: if indexPages holds pages numbered 0, 4 and 9, the
     * map becomes 0 to 0, 4 to 1 and 9 to 2. A page number listed twice keeps its later position.
     */
    public HashMap<Integer, Integer> getIndexPagesHash() {
        if (this.indexPagesHash == null)
        {
            this.indexPagesHash = new HashMap<>();
            int numIndexPage = 0;
            for (CatalogIndexPage indexPage : this.indexPages)
            {
                this.indexPagesHash.put(indexPage.getNumPage(), numIndexPage++);
            }
        }

        return indexPagesHash;
    }

    public String getHorizontalTextSearchDatabasePath() {
        return horizontalTextSearchDatabasePath;
    }

    public void setHorizontalTextSearchDatabasePath(String horizontalTextSearchDatabasePath) {
        this.horizontalTextSearchDatabasePath = horizontalTextSearchDatabasePath;
    }

    public String getVerticalTextSearchDatabasePath() {
        return verticalTextSearchDatabasePath;
    }

    public void setVerticalTextSearchDatabasePath(String verticalTextSearchDatabasePath) {
        this.verticalTextSearchDatabasePath = verticalTextSearchDatabasePath;
    }

    /**
     * Opens the database on the first call and reuses the handle afterwards; the horizontal path
     * must be set before then.
     */
    public SQLiteDatabase getHorizontalTextSearchDatabase() {
        if (this.horizontalTextSearchDatabase == null) {
            this.horizontalTextSearchDatabase = SQLiteDatabase.openDatabase(this.horizontalTextSearchDatabasePath, null, SQLiteDatabase.OPEN_READONLY);
        }

        return horizontalTextSearchDatabase;
    }

    /**
     * Same as the horizontal getter, using the vertical path.
     */
    public SQLiteDatabase getVerticalTextSearchDatabase() {
        if (this.verticalTextSearchDatabase == null) {
            this.verticalTextSearchDatabase = SQLiteDatabase.openDatabase(this.verticalTextSearchDatabasePath, null, SQLiteDatabase.OPEN_READONLY);
        }

        return verticalTextSearchDatabase;
    }

    public int getMinSearchLength() {
        return minSearchLength;
    }

    public void setMinSearchLength(int minSearchLength) {
        this.minSearchLength = minSearchLength;
    }

    public boolean isFillMode() {
        return fillMode;
    }

    public void setFillMode(boolean fillMode) {
        this.fillMode = fillMode;
    }

    /**
     * Closes only the databases that were opened.
     */
    public void clearResources() {
        if (this.horizontalTextSearchDatabase != null) {
            this.horizontalTextSearchDatabase.close();
        }

        if (this.verticalTextSearchDatabase != null) {
            this.verticalTextSearchDatabase.close();
        }
    }

    /**
     * Returns null, not an empty list, for a page that no resource lists; the map is built on the
     * first call.
     */
    public ArrayList<DownloadableResource> getDownloadableResourcesForCatalogPage(CatalogPage catalogPage) {
        if (this.downloadableResourcesHash == null) {
            this.createDownloadableResourcesHash();
        }

        return this.downloadableResourcesHash.get(catalogPage.getPageId());
    }

    // Groups the downloadable resources by the id of every page they belong to
    private void createDownloadableResourcesHash() {
        this.downloadableResourcesHash = new HashMap<>();
        for (DownloadableResource downloadableResource : this.getDownloadableResources()) {
            // Resources with no page list are left out of the map.
            if (downloadableResource.getPages() != null) {
                for (String pageId : downloadableResource.getPages()) {
                    ArrayList<DownloadableResource> downloadableResourcesPage = this.downloadableResourcesHash.get(pageId);

                    // The list for a page id is created the first time that id appears.
                    if (downloadableResourcesPage == null) {
                        downloadableResourcesPage = new ArrayList<>();
                        this.downloadableResourcesHash.put(pageId, downloadableResourcesPage);
                    }

                    downloadableResourcesPage.add(downloadableResource);
                }
            }
        }
    }
}
