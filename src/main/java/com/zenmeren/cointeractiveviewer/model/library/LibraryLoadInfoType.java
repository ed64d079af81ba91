/*
 * Enumerates the ways a library can be located for loading, by id, URL or other sources.
 */
package com.zenmeren.cointeractiveviewer.model.library;

public enum LibraryLoadInfoType {
    REMOTE_LIBRARY_ID,
    ABSOLUTE_URL,
    FILE_SHARING,
    LOCAL_CDS,
    REMOTE_CDS;
}
