/*
 * Callbacks for library info retrieval: the retrieved DOM document, an error message, or a
 * cancelled login.
 */
package com.zenmeren.cointeractiveviewer.cds.webservice.retrievelibraryinfo;

import org.w3c.dom.Document;

public interface ICDSRetrieveLibraryInfoListener {

	void libraryInfoRetrieved(Document resourceDocument);
	void libraryInfoErrorRetrieving(String errorMessage);
	void libraryInfoCancelledLogin();
	
}
