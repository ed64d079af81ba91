/*
 * Callbacks a library list raises to open a library, add a new one or delete one.
 */
package com.zenmeren.cointeractiveviewer.activities.libraries;

import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;

public interface ILibraryListListener {
	public void openLibraryLoadInfo(LibraryLoadInfo libraryLoadInfo);
	public void addNewLibrary();
	public void deleteLibraryLoadInfo(LibraryLoadInfo libraryLoadInfo);
}
