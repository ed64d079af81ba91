/*
 * Default handling of remote device commands. It opens a catalog in CatalogViewerActivity, and it
 * downloads a catalog in this process, reporting progress and errors to
 * DownloadCatalogStatusManager. Two flags, both false by default and changed through setters,
 * decide whether the hosting activity finishes before a catalog opens or before one is deleted.
 * catalogDeleted and catalogDownloaded do nothing here; catalogDownloaded is still called when an
 * in-process download finishes.
 */
package com.zenmeren.cointeractiveviewer.activities;

import android.app.Activity;
import android.content.Intent;

import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogViewerActivity;
import com.zenmeren.cointeractiveviewer.downloader.DownloadCatalogStatusManager;
import com.zenmeren.cointeractiveviewer.downloader.catalog.BaseLibraryCatalogDownloader;
import com.zenmeren.cointeractiveviewer.downloader.catalog.ILibraryCatalogDownloaderListener;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;

public class DefaultDeviceCommandActivityBroadcastReceiverListener implements IDeviceCommandActivityBroadcastReceiverListener {
    private boolean finishCurrentActivityBeforeOpeningCatalog;
    private boolean finishCurrentActivityBeforeDeletingCatalog;
    private Activity context;

    /**
     * The activity is used to start the viewer and is finished when the flags ask for it.
     */
    public DefaultDeviceCommandActivityBroadcastReceiverListener(Activity context) {
        this.context = context;
    }

    @Override
    public void openCatalog(LibraryCatalog catalog) {
        // Opening a catalog without a page means opening it at page 0.
        openCatalogPage(catalog, 0);
    }

    @Override
    public void beforeCatalogDeleted(LibraryCatalog catalog) {
        if(finishCurrentActivityBeforeDeletingCatalog)
            context.finish();

    }

    @Override
    public void catalogDeleted(LibraryCatalog catalog) {

    }

    @Override
    public void catalogDownloaded(LibraryCatalog catalog) {

    }

    @Override
    public void openCatalogPage(LibraryCatalog catalog, int numPage) {
        // The viewer receives the library load info, the catalog id and the start page. finish
        // only schedules the activity's end, so the viewer is still launched afterwards.
        Intent intent = new Intent(context, CatalogViewerActivity.class);
        intent.putExtra("EXTRA_LIBRARY_LOAD_INFO", catalog.getLibrary().getLibraryLoadInfo());
        intent.putExtra("EXTRA_LIBRARY_CATALOG_ID", catalog.getCatalogId());
        intent.putExtra("EXTRA_START_PAGE_NUMBER", numPage);
        if(finishCurrentActivityBeforeOpeningCatalog)
            context.finish();
        context.startActivity(intent);
    }

    public boolean isFinishCurrentActivityBeforeOpeningCatalog() {
        return finishCurrentActivityBeforeOpeningCatalog;
    }

    public void setFinishCurrentActivityBeforeOpeningCatalog(boolean finishCurrentActivityBeforeOpeningCatalog) {
        this.finishCurrentActivityBeforeOpeningCatalog = finishCurrentActivityBeforeOpeningCatalog;
    }

    public boolean isFinishCurrentActivityBeforeDeletingCatalog() {
        return finishCurrentActivityBeforeDeletingCatalog;
    }

    public void setFinishCurrentActivityBeforeDeletingCatalog(boolean finishCurrentActivityBeforeDeletingCatalog) {
        this.finishCurrentActivityBeforeDeletingCatalog = finishCurrentActivityBeforeDeletingCatalog;
    }

    @Override
    public void downloadCatalog(LibraryCatalog catalog) {
        // Downloads in this process without LibraryCatalogDownloaderService. Progress, finish,
        // error and checksum callbacks are acted on; the stop callback does nothing.
        final BaseLibraryCatalogDownloader downloader = catalog.getLibrary().getLibraryLoadInfo().getCatalogDownloaderForCatalog(catalog);
        downloader.setDownloadListener(new ILibraryCatalogDownloaderListener(){

            @Override
            public void catalogDownloadStopped(LibraryCatalog catalog) {

            }

            @Override
            public void catalogDownloadStarted(LibraryCatalog catalog, int howManyItemsToDownload) {

            }

            @Override
            public void catalogDownloadProgressStarted(LibraryCatalog catalog, long totalSize) {

            }

            @Override
            public void catalogDownloadProgressChanged(LibraryCatalog catalog, long downloadedSize, long totalSize) {
                // Forwards the byte counts unchanged to the shared status manager.
                DownloadCatalogStatusManager.getInstance().catalogChangeProgress(catalog,downloadedSize,totalSize);

            }

            @Override
            public void catalogDownloadProgressCalculatingSize(LibraryCatalog catalog) {

            }

            @Override
            public void catalogDownloadProcessChanged(LibraryCatalog catalog, int itemsDownloaded) {
            }

            @Override
            public void catalogDownloadFinished(LibraryCatalog catalog) {
                // Marks the catalog downloaded before calling this listener's own
                // catalogDownloaded hook.
                catalog.setIsDownloaded(true);
                catalogDownloaded(catalog);
            }

            @Override
            public void catalogDownloadError(LibraryCatalog catalog, String errorMessage) {
                // The error message is not used; the failure is reported the same way as a
                // checksum error.
                DownloadCatalogStatusManager.getInstance().catalogDownloadFinishedWithError(catalog);
            }

            @Override
            public void catalogDownloadChecksumError(LibraryCatalog catalog) {
                DownloadCatalogStatusManager.getInstance().catalogDownloadFinishedWithError(catalog);
            }

        });
        downloader.setLibraryCatalog(catalog);
        downloader.setLibraryLoadInfo(catalog.getLibrary().getLibraryLoadInfo());
        downloader.startDownload();
    }

}
