/*
 * Mutable holder of the library and catalog identifiers for a delete-catalog device command; the
 * constructor sets both, setters may replace them, and no value is checked.
 */
package com.zenmeren.cointeractiveviewer.syncserver.command;

public class DeleteCatalogCommand extends DeviceCommand {
	private String libraryId;
	private String catalogId;
	
	public DeleteCatalogCommand(String libraryId, String catalogId) {
		this.libraryId = libraryId;
		this.catalogId = catalogId;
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
}
