/*
 * Callback that receives a CatalogIndexPage, with separate methods for index-driven and
 * search-driven page changes.
 */
package com.zenmeren.cointeractiveviewer.menu.listeners;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogIndexPage;

public interface IPageChangeListener {
    void onPageChangedFromIndex(CatalogIndexPage catalogIndexPage);
    void onPageChangedFromSearch(CatalogIndexPage catalogIndexPage);
}
