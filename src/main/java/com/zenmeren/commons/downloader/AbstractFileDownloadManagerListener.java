/*
 * Gives every IFileDownloadManagerListener event an empty body, so a subclass handed to
 * FileDownloadManager overrides only what it needs and other events are dropped. The manager calls
 * these on its download thread, so overrides that touch Android views must post to the main thread
 * themselves.
 */
package com.zenmeren.commons.downloader;

/**
 * A listener that ignores every event; subclasses override the ones they need.
 */
public abstract class AbstractFileDownloadManagerListener implements IFileDownloadManagerListener {

    @Override
    public void downloadStarted(int numItems) {
    }

    @Override
    public void downloadProcessChanged(int numItemsDone) {
    }

    @Override
    public void downloadProgressChanged(long downloadedBytes, long totalBytes) {
    }

    @Override
    public void downloadItemSuccess(FileDownloadItem item) {
    }

    @Override
    public void downloadItemError(FileDownloadItem item) {
    }

    @Override
    public void downloadFinished() {
    }

    @Override
    public void downloadFinishedWithNumErrors(int numErrors) {
    }

    @Override
    public void downloadStopped() {
    }

    @Override
    public void downloadError(String errorMessage) {
    }

}
