/*
 * Callbacks a listener implements to react to catalog commands and catalog lifecycle events, from
 * opening and downloading a catalog through to its deletion.
 */
package com.zenmeren.cointeractiveviewer.activities;

import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;

public interface IDeviceCommandActivityBroadcastReceiverListener {

	void openCatalog(LibraryCatalog libraryCatalog);
	void openCatalogPage(LibraryCatalog libraryCatalog, int page);
	void downloadCatalog(LibraryCatalog libraryCatalog);
	void catalogDownloaded(LibraryCatalog libraryCatalog);
	void beforeCatalogDeleted(LibraryCatalog libraryCatalog);
	void catalogDeleted(LibraryCatalog libraryCatalog);
	
}
