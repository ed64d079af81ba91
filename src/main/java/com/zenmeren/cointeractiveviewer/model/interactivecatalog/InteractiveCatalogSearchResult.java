/*
 * Plain holder for one text-search hit that pairs the index page it points to with the searched
 * text and an excerpt string; it has no logic, so whatever runs the search fills all three fields
 * through the setters.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

public class InteractiveCatalogSearchResult {
    private CatalogIndexPage catalogIndexPage;
    private String searchedText;
    private String excerptText;

    public CatalogIndexPage getCatalogIndexPage() {
        return catalogIndexPage;
    }

    public void setCatalogIndexPage(CatalogIndexPage catalogIndexPage) {
        this.catalogIndexPage = catalogIndexPage;
    }

    public String getSearchedText() {
        return searchedText;
    }

    public void setSearchedText(String searchedText) {
        this.searchedText = searchedText;
    }

    public String getExcerptText() {
        return excerptText;
    }

    public void setExcerptText(String excerptText) {
        this.excerptText = excerptText;
    }
}
