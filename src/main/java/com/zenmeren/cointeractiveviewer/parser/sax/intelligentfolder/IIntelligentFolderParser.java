/*
 * Contract for parsing intelligent folder XML into a new catalog that getIntelligentFolderNew
 * returns afterwards, and for reading only its version string.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.intelligentfolder;

import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;

import java.io.InputStream;

public interface IIntelligentFolderParser {

	public abstract boolean parseIntelligentFolderDataWithIntelligentFolder(InputStream inputStream,
			LibraryCatalog library);

	public abstract String parseIntelligentFolderVersion(InputStream inputStream);

	public abstract LibraryCatalog getIntelligentFolderNew();
}
