/*
 * Declares the callbacks a library catalog list uses to hand user actions and download events for
 * one LibraryCatalog to its owner: buy, download, open, cancel, archive, update, extra options,
 * and finished, stopped or failed downloads. It also offers a query returning a list of catalogs
 * and a handler taking a URL string.
 */
package com.zenmeren.cointeractiveviewer.activities.library;

import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;

import java.util.ArrayList;

public interface ILibraryCatalogListListener {
	
	void buyLibraryCatalog(LibraryCatalog libraryCatalog);
	void downloadLibraryCatalog(LibraryCatalog libraryCatalog);
	void openLibraryCatalogFromList(LibraryCatalog libraryCatalog);
	void showAdditionalOptions(LibraryCatalog libraryCatalog);
	void cancelDownloadLibraryCatalog(LibraryCatalog libraryCatalog);
	void archiveLibraryCatalog(LibraryCatalog libraryCatalog);
	void catalogFinishedDownload(LibraryCatalog libraryCatalog);
	void catalogStoppedDownload(LibraryCatalog libraryCatalog);
	void catalogErrorDownload(LibraryCatalog libraryCatalog);
	void updateLibraryCatalog(LibraryCatalog libraryCatalog);
	ArrayList<LibraryCatalog> getCatalogsDownloading();
	void processLibraryOpenUrl(String url);
	
}
