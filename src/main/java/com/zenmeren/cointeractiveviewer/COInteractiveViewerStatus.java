/*
 * Holds in memory where the viewer currently is: a screen type plus the library, catalog and page
 * it refers to. Each setOn method switches the screen type and updates only the references that
 * screen needs; the rest keep their earlier values.
 */
package com.zenmeren.cointeractiveviewer;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;

public class COInteractiveViewerStatus {

	private Library currentLibrary;
	private LibraryCatalog currentCatalog;
	private CatalogPage currentCatalogPage;
	/**
	 * Stays null until a setOn method is called; the shown setters never assign UNKNOWN.
	 */
	private COInteractiveViewerStatusType currentStatus;

	public enum COInteractiveViewerStatusType {
		UNKNOWN, LIBRARIES_MENU, LIBRARY_MENU, VIEWER
	}

	public COInteractiveViewerStatus() {

	}

	/**
	 * Only the status and the library change; any catalog and page from an earlier viewer call
	 * stay as they were.
	 */
	public void setOnLibraryMenu(Library library) {
		currentStatus = COInteractiveViewerStatusType.LIBRARY_MENU;
		currentLibrary = library;
	}

	/**
	 * Changes only the status type; the library, catalog and page keep their earlier values.
	 */
	public void setOnLibrariesMenu() {
		currentStatus = COInteractiveViewerStatusType.LIBRARIES_MENU;
	}

	/**
	 * For a page, the catalog and library are read from its chain (page to catalog to library
	 * catalog to library), so all three always match each other.
	 */
	public void setOnCatalogViewer(CatalogPage currentCatalogPage) {
		currentStatus = COInteractiveViewerStatusType.VIEWER;
		if (currentCatalogPage != null) {
			this.currentCatalogPage = currentCatalogPage;
			this.currentCatalog = currentCatalogPage.getCatalog()
					.getLibraryCatalog();
			this.currentLibrary = this.currentCatalog.getLibrary();
		} else {
			// With a null page the catalog and library are cleared.
			this.currentCatalog = null;
			this.currentLibrary = null;
		}
	}

	public Library getCurrentLibrary() {
		return currentLibrary;
	}

	public LibraryCatalog getCurrentCatalog() {
		return currentCatalog;
	}

	public CatalogPage getCurrentCatalogPage() {
		return currentCatalogPage;
	}

	public COInteractiveViewerStatusType getCurrentStatus() {
		return currentStatus;
	}
}
