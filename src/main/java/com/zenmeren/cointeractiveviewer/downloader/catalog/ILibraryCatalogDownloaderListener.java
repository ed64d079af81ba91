package com.zenmeren.cointeractiveviewer.downloader.catalog;

import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;

/**
 * Defines an object listener for status changed on a download object.
 */
public interface ILibraryCatalogDownloaderListener {

    /**
     * Method called when the download should be stopped.
     * <p/>
     * This is just a notification call.
     * The process to stop the download should manage in the delegate / caller of this method
     * callback.
     *
     * @param catalog Library catalog representing the donwload to stop.
     */
    public void catalogDownloadStopped(LibraryCatalog catalog);

    /**
     * Notification about the start of the download process
     *
     * @param catalog Library catalog representing the download to notify as started.
     * @param version The version being downloaded.
     */
    public void catalogDownloadStarted(LibraryCatalog catalog, int version);

    /**
     * Method called when the download process has finished.
     * <p/>
     * This is just a notification call.
     *
     * @param catalog Library catalog representing the download to notify as finished.
     */
    public void catalogDownloadFinished(LibraryCatalog catalog);

    /**
     * Notification about a error in the downloadProcess
     *
     * @param catalog Library catalog representing the download to notify as stoped.
     * @param error   String representing the basic error, developers can have a more concrete error
     *                by checking the log file.
     */
    public void catalogDownloadError(LibraryCatalog catalog, String error);

    /**
     * Method that should be called when we detect an error in the checksum control process of an
     * interacive
     *
     * @param catalog The library catalog representing the download to notify as error checkSumError.
     */
    public void catalogDownloadChecksumError(LibraryCatalog catalog);

    /**
     * Notified when the process of the catalog change, to reflect in the ui
     *
     * @param catalog Library catalog whose process changed.
     * @param stage   The new state of the process
     */
    void catalogDownloadProcessChanged(LibraryCatalog catalog, int stage);

    /**
     * This is not called by the base downloader's local import methods. Only the download process
     * of a subclass can report progress.
     */
    void catalogDownloadProgressStarted(LibraryCatalog catalog, long totalSize);

    /**
     * current and total are longs, so sizes above the int range are reported without overflow.
     */
    void catalogDownloadProgressChanged(LibraryCatalog catalog, long current, long total);

    /**
     * There is no size argument. This only signals that the total is not known yet.
     */
    void catalogDownloadProgressCalculatingSize(LibraryCatalog catalog);
}
