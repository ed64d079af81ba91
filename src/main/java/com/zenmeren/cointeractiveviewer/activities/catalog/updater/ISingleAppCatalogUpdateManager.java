/*
 * Callbacks from the catalog update check: start a catalog download, or receive a newer library
 * version.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.updater;

import com.zenmeren.cointeractiveviewer.model.library.Library;

public interface ISingleAppCatalogUpdateManager {

	void startCatalogDownload();

	void newLibraryVersionFound(Library library);

}
