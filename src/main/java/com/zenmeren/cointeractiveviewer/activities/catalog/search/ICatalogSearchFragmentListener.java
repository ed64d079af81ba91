/*
 * Callbacks the search fragment needs from its host: the catalog to search and a way to open a
 * chosen index page.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.search;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogIndexPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;

public interface ICatalogSearchFragmentListener {
	public void openCatalogPageFromSearch(CatalogIndexPage catalogIndexPage);
	
	public InteractiveCatalog getInteractiveCatalog();
}
