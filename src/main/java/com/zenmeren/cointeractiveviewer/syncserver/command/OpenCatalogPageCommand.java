/*
 * Mutable holder of the library, catalog and page for an open-catalog-page device command; the
 * constructor sets all three and setters may replace them.
 */
package com.zenmeren.cointeractiveviewer.syncserver.command;

public class OpenCatalogPageCommand extends DeviceCommand {
	private String libraryId;
	private String catalogId;
	/**
	 * Any int is accepted, including zero and negative values; nothing here checks it against the
	 * catalog's page count.
	 */
	private int pageNumber;
	
	public OpenCatalogPageCommand(String libraryId, String catalogId, int pageNumber) {
		this.libraryId = libraryId;
		this.catalogId = catalogId;
		this.pageNumber = pageNumber;
	}
	
	public String getLibraryId() {
		return libraryId;
	}
	
	public void setLibraryId(String libraryId) {
		this.libraryId = libraryId;
	}
	
	public String getCatalogId() {
		return catalogId;
	}
	
	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}
	
	public int getPageNumber() {
		return pageNumber;
	}
	
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
}
