/*
 * Contract for reading a library description from a file, given its load info: one method returns
 * only the version string, the other the full Library.
 */
package com.zenmeren.cointeractiveviewer.parser;

import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;

import java.io.File;

public interface IInfoLibraryParser {
	
	String parseLibraryVersionWithLibraryLoadInfo(File path, LibraryLoadInfo libraryLoadInfo);

	Library parseLibraryDataWithLibraryLoadInfo(File path, LibraryLoadInfo line);
	
}
