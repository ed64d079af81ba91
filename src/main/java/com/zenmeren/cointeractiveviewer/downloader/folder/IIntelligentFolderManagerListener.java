/*
 * Callbacks through which a caller learns how a catalog refresh from its remote definition ended:
 * nothing new, a failure to fetch or parse, byte progress of the file downloads, a download error,
 * completion, or a stop. Each callback receives the catalog being refreshed.
 */
package com.zenmeren.cointeractiveviewer.downloader.folder;

import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;

public interface IIntelligentFolderManagerListener {

    void intelligentFolderNoNewInfoFound(LibraryCatalog intelligentFolder);
    void intelligentFolderErrorRetrievingNewInfo(LibraryCatalog intelligentFolder);
    void intelligentFolderDownloadProgressStarted(LibraryCatalog intelligentFolder, long totalBytesToDownload);
    void intelligentFolderDownloadProgressChanged(LibraryCatalog intelligentFolder, long downloadedBytes, long totalBytesToDownload);
    void intelligentFolderDownloadError(LibraryCatalog intelligentFolder, String errorMessage);
    void intelligentFolderDownloadFinished(LibraryCatalog intelligentFolder);
    void intelligentFolderDownloadStopped(LibraryCatalog intelligentFolder);
}
