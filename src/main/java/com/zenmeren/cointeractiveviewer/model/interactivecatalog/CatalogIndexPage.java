/*
 * Describes one entry of a catalog index by page number, with title, description and an index
 * image for each orientation. It holds no page data of its own: bookmark state, the page itself
 * and its index path are all looked up or changed through the owning catalog using numPage. The
 * catalog must be set before any bookmark or page method is called, or they throw
 * NullPointerException.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogPageIndexPath;
import com.zenmeren.cointeractiveviewer.model.ImageContainer;

public class CatalogIndexPage {

    //-Membervariables------------------------------------------------------------------------------

    private InteractiveCatalog catalog;
    /**
     * Page number used as the key for bookmarks and for catalog.getPage; it stays 0 until
     * setNumPage is called.
     */
    private int numPage;
    private ImageContainer horizontalIndexImageContainer;
    private ImageContainer verticalIndexImageContainer;
    private String title;
    private String pageDescription;

    //-Getters/Setters------------------------------------------------------------------------------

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

    public int getNumPage() {
        return numPage;
    }

    public void setNumPage(int numPage) {
        this.numPage = numPage;
    }

    public InteractiveCatalog getCatalog() {
        return catalog;
    }

    public void setCatalog(InteractiveCatalog catalog) {
        this.catalog = catalog;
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

    //-Bookmarks------------------------------------------------------------------------------------

    public boolean isBookmarked() {

        // numPage is autoboxed to an Integer, so the match is by equals against the catalog's
        // bookmark values.
        return catalog.getBookmarks().contains(numPage);

    }

    public void addBookmark() {

        catalog.addBookmarkedPage(numPage);

    }

    public void removeBookmark() {

        catalog.removeBookmarkedPage(numPage);

    }

    //-Other----------------------------------------------------------------------------------------

    public CatalogPage getPage() {

        // Resolves the page through the catalog on every call, so the result follows whatever the
        // catalog holds at that moment.
        return catalog.getPage(numPage);

    }

    public CatalogPageIndexPath getCatalogPageIndex() {

        // Index entries only point at top-level pages, so the child part of the path is null; for
        // example, page 4 gives the path (4, null).
        return new CatalogPageIndexPath(numPage, null);

    }

}
