/*
 * Models one page of an interactive catalog, with separate layer lists for horizontal, vertical
 * and universal layouts, plus page variables, actions, navigation settings and an optional parent
 * for child pages. Many values fall back to the owning catalog when unset: size, background colour
 * and variable lookup, and the analytics id falls back to the page id. Voice-triggered and
 * key-triggered actions are found by choosing one layer list, based on the catalog's navigation
 * type and the current orientation, and then walking every item's actions. Bookmarks are kept in
 * the catalog under this page's number, and downloadable resources are fetched from the catalog
 * lazily and checked against files under the library catalog's local base directory.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

import android.content.Context;

import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogPageIndexPath;
import com.zenmeren.cointeractiveviewer.model.ChangePageMode;
import com.zenmeren.cointeractiveviewer.model.DownloadableResource;
import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.Size;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ActionEventType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.BaseCatalogAction;
import com.zenmeren.cointeractiveviewer.model.io.Variable;
import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageWebZipItem;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CatalogPage {

    //-Membervariables------------------------------------------------------------------------------

    private InteractiveCatalog catalog;
    /**
     * Stored as a primitive, so it reads as 0 until set, even though the accessors use Integer.
     */
    private int pageNumber;
    private ArrayList<CatalogPageLayer> horizontalLayers;
    private ArrayList<CatalogPageLayer> verticalLayers;
    private ArrayList<CatalogPageLayer> universalLayers;
    private ImageContainer horizontalIndexImageContainer;
    private ImageContainer verticalIndexImageContainer;
    private String title;
    private String pageDescription;
    private String pageId;
    private String analyticsId;
    private Integer backgroundColor;
    private ArrayList<Variable> variables;
    private ArrayList<BaseCatalogAction> autoTriggerActions;
    private ArrayList<BaseCatalogAction> voiceTriggerActions;
    private ArrayList<CatalogPage> childPages;
    /**
     * Null for a top-level page; when set, getCatalogPageIndex builds a two-part path from the
     * parent's number and this page's number.
     */
    private CatalogPage parentCatalogPage;
    private ChangePageMode horizontalChangePageMode;
    private ChangePageMode verticalChangePageMode;
    private Boolean enableTapNavigationVertical;
    private Boolean enableTapNavigationHorizontal;
    /**
     * Maps each event type to the actions this page runs for it.
     */
    private HashMap<ActionEventType, ArrayList<BaseCatalogAction>> actionsForEvent;
    /**
     * Keyed by a layer list; ArrayList hashes and compares by content, so a lookup matches any
     * list with equal elements.
     */
    private HashMap<ArrayList<CatalogPageLayer>, ArrayList<BaseCatalogAction>> voiceActionsHash;
    private ExternalDisplayModeType externalDisplayModeType;
    private boolean horizontalPageVerticalScrollPager;
    private boolean verticalPageVerticalScrollPager;
    private boolean showInCustomIndex;
    private Size horizontalSize;
    private Size verticalSize;
    private Size universalSize;
    private String adMobUnitId;
    private String adMobTestDevices;
    /**
     * Filled lazily by getDownloadableResources; while it is null the catalog is asked again on
     * each call.
     */
    private ArrayList<DownloadableResource> downloadableResources;

    //-Constructor----------------------------------------------------------------------------------

    public CatalogPage(InteractiveCatalog catalog) {

        // All collections start empty rather than null, so loops over layers, variables and
        // actions work on a fresh page without null checks.
        this.catalog = catalog;
        this.horizontalLayers = new ArrayList<CatalogPageLayer>();
        this.verticalLayers = new ArrayList<CatalogPageLayer>();
        this.universalLayers = new ArrayList<CatalogPageLayer>();
        this.variables = new ArrayList<Variable>();
        this.autoTriggerActions = new ArrayList<BaseCatalogAction>();
        this.voiceTriggerActions = new ArrayList<BaseCatalogAction>();
        this.childPages = new ArrayList<CatalogPage>();
        this.actionsForEvent = new HashMap<ActionEventType, ArrayList<BaseCatalogAction>>();
        this.voiceActionsHash = new HashMap<ArrayList<CatalogPageLayer>, ArrayList<BaseCatalogAction>>();
        // Default external display mode unless a setter changes it.
        this.externalDisplayModeType = ExternalDisplayModeType.MIRROR;

    }

    //-Getters/Setters------------------------------------------------------------------------------

    public InteractiveCatalog getCatalog() {
        return catalog;
    }

    public void setCatalog(InteractiveCatalog catalog) {
        this.catalog = catalog;
    }

    public void setPageNumber(Integer pageNumber) {
        // Unboxes the argument, so passing null throws NullPointerException.
        this.pageNumber = pageNumber;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public ArrayList<CatalogPageLayer> getHorizontalLayers() {
        return horizontalLayers;
    }

    public void setHorizontalLayers(ArrayList<CatalogPageLayer> horizontalLayers) {
        this.horizontalLayers = horizontalLayers;
    }

    public ArrayList<CatalogPageLayer> getVerticalLayers() {
        return verticalLayers;
    }

    public void setVerticalLayers(ArrayList<CatalogPageLayer> verticalLayers) {
        this.verticalLayers = verticalLayers;
    }

    public ArrayList<CatalogPageLayer> getUniversalLayers() {
        return universalLayers;
    }

    public void setUniversalLayers(ArrayList<CatalogPageLayer> universalLayers) {
        this.universalLayers = universalLayers;
    }

    public ImageContainer getHorizontalIndexImageContainer() {
        return horizontalIndexImageContainer;
    }

    public void setHorizontalIndexImageContainer(ImageContainer horizontalIndexImageContainer) {
        this.horizontalIndexImageContainer = horizontalIndexImageContainer;
    }

    public ImageContainer getVerticalIndexImageContainer() {
        return verticalIndexImageContainer;
    }

    public void setVerticalIndexImageContainer(ImageContainer verticalIndexImageContainer) {
        this.verticalIndexImageContainer = verticalIndexImageContainer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPageDescription() {
        return pageDescription;
    }

    public void setPageDescription(String pageDescription) {
        this.pageDescription = pageDescription;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getAnalyticsId() {

        // Falls back to pageId when no separate analytics id was set; for example, with pageId
        // "p1" and no analytics id, this returns "p1".
        return this.analyticsId == null ? pageId : analyticsId;

    }

    public void setAnalyticsId(String analyticsId) {
        this.analyticsId = analyticsId;
    }

    public HashMap<ActionEventType, ArrayList<BaseCatalogAction>> getActionsForEvent() {
        return actionsForEvent;
    }

    public void setActionsForEvent(HashMap<ActionEventType, ArrayList<BaseCatalogAction>> actionsForEvent) {
        this.actionsForEvent = actionsForEvent;
    }

    public ExternalDisplayModeType getExternalDisplayModeType() {
        return externalDisplayModeType;
    }

    public void setExternalDisplayModeType(ExternalDisplayModeType externalDisplayModeType) {
        this.externalDisplayModeType = externalDisplayModeType;
    }

    public boolean isHorizontalPageVerticalScrollPager() {
        return horizontalPageVerticalScrollPager;
    }

    public void setHorizontalPageVerticalScrollPager(boolean horizontalPageVerticalScrollPager) {
        this.horizontalPageVerticalScrollPager = horizontalPageVerticalScrollPager;
    }

    public boolean isVerticalPageVerticalScrollPager() {
        return verticalPageVerticalScrollPager;
    }

    public void setVerticalPageVerticalScrollPager(boolean verticalPageVerticalScrollPager) {
        this.verticalPageVerticalScrollPager = verticalPageVerticalScrollPager;
    }

    public boolean isShowInCustomIndex() {
        return showInCustomIndex;
    }

    public void setShowInCustomIndex(boolean showInCustomIndex) {
        this.showInCustomIndex = showInCustomIndex;
    }

    public void setHorizontalSize(Size horizontalSize) {
        this.horizontalSize = horizontalSize;
    }

    public void setVerticalSize(Size verticalSize) {
        this.verticalSize = verticalSize;
    }

    public void setUniversalSize(Size universalSize) {
        this.universalSize = universalSize;
    }

    public Size getHorizontalSize() {
        // A page-level size overrides the catalog's; the catalog is asked only while this page's
        // value is null, and the same rule holds for the vertical and universal sizes below.
        return horizontalSize != null ? horizontalSize : catalog.getHorizontalSize();
    }

    public Size getVerticalSize() {
        return verticalSize != null ? verticalSize : catalog.getVerticalSize();
    }

    public Size getUniversalSize() {
        return universalSize != null ? universalSize : catalog.getUniversalSize();
    }

    public String getAdMobUnitId() {
        return adMobUnitId;
    }

    public void setAdMobUnitId(String adMobUnitId) {
        this.adMobUnitId = adMobUnitId;
    }

    public String getAdMobTestDevices() {
        return adMobTestDevices;
    }

    public void setAdMobTestDevices(String adMobTestDevices) {
        this.adMobTestDevices = adMobTestDevices;
    }

    //-Bookmarks------------------------------------------------------------------------------------

    public void toggleBookmark() {

        // Reads the current bookmark state from the catalog and then does the opposite change, so
        // two calls in a row leave the state as it was.
        if (isBookmarked()) {

            removeBookmark();

        } else {

            addBookmark();

        }

    }

    //-Variables------------------------------------------------------------------------------------

    public ArrayList<Variable> getVariables() {
        return variables;
    }

    public void setVariables(ArrayList<Variable> variables) {
        this.variables = variables;
    }

    public Variable getVariableWithName(String variableName) {

        // Page variables are searched first, and the first one whose name equals the argument
        // wins, so a page variable hides a catalog variable with the same name. Each variable name
        // must be non-null, or equals is called on null.
        for (Variable variable : variables) {

            if (variable.getName().equals(variableName)) {

                return variable;

            }

        }

        // With no match on the page, the lookup falls through to the catalog.
        return this.getCatalog().getVariableWithName(variableName);

    }

    public List<Variable> getAllVariables() {

        // Builds a new list with page variables first and then the catalog's; names shared by both
        // appear twice and are not merged.
        List<Variable> resultingVariables = new ArrayList<>();
        resultingVariables.addAll(this.variables);
        resultingVariables.addAll(catalog.getAllVariables());
        return resultingVariables;

    }

    //-Bookmarks------------------------------------------------------------------------------------

    public boolean isBookmarked() {

        // pageNumber is autoboxed for the lookup, so the bookmark is tied to the number and not to
        // this object.
        return catalog.getBookmarks().contains(pageNumber);

    }

    public void addBookmark() {

        catalog.addBookmarkedPage(pageNumber);

    }

    public void removeBookmark() {

        catalog.removeBookmarkedPage(pageNumber);

    }

    //-Triggers-------------------------------------------------------------------------------------

    public ArrayList<BaseCatalogAction> getAutoTriggerActions() {

        return autoTriggerActions;

    }

    public ArrayList<BaseCatalogAction> getVoiceTriggerActions(Context context) {

        // The layer set depends on layout: MAGAZINE_2x1_ADAPTABLE catalogs always use universal
        // layers; otherwise COIUIUtils picks horizontal layers when the page is treated as
        // landscape, and vertical layers when it is not.
        return catalog.getNavigationType().equals(InteractiveCatalogNavigationType.MAGAZINE_2x1_ADAPTABLE) ? getVoiceTriggerActionsInLayers(this.getUniversalLayers()) : COIUIUtils.isCurrentOrientationForCatalogPageLandscape(context, this) ? getVoiceTriggerActionsInLayers(this.getHorizontalLayers()) : getVoiceTriggerActionsInLayers(this.getVerticalLayers());

    }

    /**
     * Collects every action on every item in the given layers that has at least one voice trigger
     * sentence.
     */
    private ArrayList<BaseCatalogAction> getVoiceTriggerActionsInLayers(ArrayList<CatalogPageLayer> layers) {

        // An entry found in voiceActionsHash for these layers is returned as is, without walking
        // the layers.
        ArrayList<BaseCatalogAction> allActions = voiceActionsHash.get(layers);

        if (allActions == null) {

            allActions = new ArrayList<>();

            for (CatalogPageLayer layer : layers) {

                for (BasePageItem pageItem : layer.getItems()) {

                    for (ArrayList<BaseCatalogAction> actions : pageItem.getActionsForEvent().values()) {

                        for (BaseCatalogAction action : actions) {

                            // Actions with a null or empty sentence list are skipped, so only
                            // voice-triggerable actions are returned.
                            if (action.getTriggerVoiceSentences() != null && action.getTriggerVoiceSentences().size() > 0) {

                                allActions.add(action);

                            }

                        }

                    }

                }

            }

        }

        return allActions;

    }

    public Integer getBackgroundColor() {
        // Uses the catalog's colour when this page has none; the result is null only if both are
        // null.
        return this.backgroundColor == null ? this.catalog.getBackgroundColor() : this.backgroundColor;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public ArrayList<CatalogPage> getChildPages() {

        return childPages;

    }

    public void setChildPages(ArrayList<CatalogPage> childPages) {

        this.childPages = childPages;

    }

    public CatalogPageIndexPath getCatalogPageIndex() {

        // A top-level page gives a one-part path with its own number; a child page gives parent
        // number then own number, for example (3, 1) for child 1 of page 3.
        return getParentCatalogPage() == null ? new CatalogPageIndexPath(getPageNumber()) : new CatalogPageIndexPath(getParentCatalogPage().getPageNumber(), getPageNumber());

    }

    public CatalogPage getParentCatalogPage() {

        return parentCatalogPage;

    }

    public void setParentCatalogPage(CatalogPage parentCatalogPage) {

        this.parentCatalogPage = parentCatalogPage;

    }

    public ChangePageMode getHorizontalChangePageMode() {

        return horizontalChangePageMode;

    }

    public void setHorizontalChangePageMode(ChangePageMode horizontalChangePageMode) {

        this.horizontalChangePageMode = horizontalChangePageMode;

    }

    public ChangePageMode getVerticalChangePageMode() {

        return verticalChangePageMode;

    }

    public void setVerticalChangePageMode(ChangePageMode verticalChangePageMode) {

        this.verticalChangePageMode = verticalChangePageMode;

    }

    public Boolean getEnableTapNavigationHorizontal() {

        return enableTapNavigationHorizontal;

    }

    public void setEnableTapNavigationHorizontal(Boolean enableTapNavigationHorizontal) {

        this.enableTapNavigationHorizontal = enableTapNavigationHorizontal;

    }

    public Boolean getEnableTapNavigationVertical() {

        return enableTapNavigationVertical;

    }

    public void setEnableTapNavigationVertical(Boolean enableTapNavigationVertical) {

        this.enableTapNavigationVertical = enableTapNavigationVertical;

    }

    //-Other----------------------------------------------------------------------------------------

    public void processWebzips() {

        // Runs over all three layer sets, whatever the current orientation, so every web zip item
        // on the page is handled.
        for (CatalogPageLayer layer : horizontalLayers) {

            processWebzips(layer);

        }

        for (CatalogPageLayer layer : universalLayers) {

            processWebzips(layer);

        }

        for (CatalogPageLayer layer : verticalLayers) {

            processWebzips(layer);

        }

    }

    /**
     * Only PageWebZipItem items are acted on; all other item types are skipped, and the unzip call
     * decides for itself whether work is needed.
     */
    private void processWebzips(CatalogPageLayer layer) {

        for (BasePageItem basePageItem : layer.getItems()) {

            if (basePageItem instanceof PageWebZipItem) {

                ((PageWebZipItem) basePageItem).unzipIfNeeded();

            }

        }

    }

    /**
     * Returns true when the resource list is null or empty, and otherwise only when every
     * resource's relative path exists as a file under the library catalog's local base directory.
     */
    public boolean hasAllResources() {

        if (getDownloadableResources() == null) {
            return true;
        }

        for (DownloadableResource downloadableResource : getDownloadableResources()) {

            // Stops at the first missing file; for example, with resources a and b where only a
            // exists locally, the check on b returns false.
            if (!new File(this.getCatalog().getLibraryCatalog().getLocalBaseDir(), downloadableResource.getRelativePath()).exists()) {

                return false;

            }

        }

        return true;

    }

    public List<DownloadableResource> getDownloadableResources() {

        if (this.downloadableResources == null) {

            // The catalog builds the list for this page on first use, and that result is kept for
            // later calls.
            this.downloadableResources = this.getCatalog().getDownloadableResourcesForCatalogPage(this);

        }

        return this.downloadableResources;

    }

    public ArrayList<BaseCatalogAction> getActionsForCOIKey(String coiKey, Context context) {

        // Chooses the same layer set as getVoiceTriggerActions, using navigation type and then
        // orientation.
        return catalog.getNavigationType().equals(InteractiveCatalogNavigationType.MAGAZINE_2x1_ADAPTABLE) ? getActionsForCOIKeyInLayers(coiKey, this.getUniversalLayers()) : COIUIUtils.isCurrentOrientationForCatalogPageLandscape(context, this) ? getActionsForCOIKeyInLayers(coiKey, this.getHorizontalLayers()) : getActionsForCOIKeyInLayers(coiKey, this.getVerticalLayers());

    }

    /**
     * Walks every action of every item in the given layers and returns those whose trigger keys
     * contain coiKey, in layer, item and event order; nothing is kept between calls, and an action
     * listed under several events is added once for each listing.
     */
    private ArrayList<BaseCatalogAction> getActionsForCOIKeyInLayers(String coiKey, ArrayList<CatalogPageLayer> layers) {

        ArrayList<BaseCatalogAction> actionsFound = new ArrayList<>();

        for (CatalogPageLayer layer : layers) {

            for (BasePageItem pageItem : layer.getItems()) {

                for (ArrayList<BaseCatalogAction> actions : pageItem.getActionsForEvent().values()) {

                    for (BaseCatalogAction action : actions) {

                        // getTriggerKeys must not be null here, since contains is called on it
                        // directly.
                        if (action.getTriggerKeys().contains(coiKey)) {

                            actionsFound.add(action);

                        }

                    }

                }

            }

        }

        return actionsFound;

    }

}
