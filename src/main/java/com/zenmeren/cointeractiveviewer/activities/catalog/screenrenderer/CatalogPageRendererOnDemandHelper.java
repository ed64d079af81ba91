/*
 * Downloads the resources of a catalog page that are not yet on disk and relays the download
 * manager's callbacks to a listener. setRenderer and setListener must both be called before
 * startDownload, because startDownload reads the renderer's catalog and page, and every callback
 * goes straight to the listener. Remote URLs are built from the library's base URL, the catalog id
 * and each resource's relative path. Local files sit under the catalog's local base directory at
 * the same relative path.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.screenrenderer;

import com.zenmeren.cointeractiveviewer.COInteractiveConstants;
import com.zenmeren.cointeractiveviewer.model.DownloadableResource;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.commons.downloader.AbstractFileDownloadManagerListener;
import com.zenmeren.commons.downloader.FileDownloadItem;
import com.zenmeren.commons.downloader.FileDownloadManager;
import com.zenmeren.commons.utils.URLUtils;

import java.io.File;

public class CatalogPageRendererOnDemandHelper {
    private CatalogPageRenderer renderer;
    private ICatalogPageRendererOnDemandHelperListener listener;
    private FileDownloadManager downloadManager;

    public CatalogPageRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(CatalogPageRenderer renderer) {
        this.renderer = renderer;
    }

    public ICatalogPageRendererOnDemandHelperListener getListener() {
        return listener;
    }

    public void setListener(ICatalogPageRendererOnDemandHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Each call builds a new download manager and replaces any earlier one held in the field.
     */
    public void startDownload() {
        downloadManager = new FileDownloadManager(new AbstractFileDownloadManagerListener() {
            @Override
            public void downloadFinished() {
                listener.finishDownloadingResources();
            }

            @Override
            public void downloadError(String errorMessage) {
                listener.errorDownloadingResources(errorMessage);
            }

            @Override
            public void downloadFinishedWithNumErrors(int numErrors) {
                // Finishing with some failed items is reported as an error with a null message, so
                // the listener cannot tell it apart from a message-less failure.
                listener.errorDownloadingResources(null);
            }

            @Override
            public void downloadProgressChanged(long downloadedBytes, long totalBytes) {
                listener.progressChanged(downloadedBytes, totalBytes);
            }
        });
        downloadManager.setNumRetries(COInteractiveConstants.DOWNLOAD_MANAGER_NUM_RETRIES);
        downloadManager.setWaitTimeRetriesMilis(COInteractiveConstants.DOWNLOAD_MANAGER_WAIT_TIME_RETRIES);
        LibraryCatalog libraryCatalog = renderer.getInteractiveCatalog().getLibraryCatalog();
        // Resulting form: base URL of the library's remote path, then the catalog id, then the
        // resource's relative path, joined by slashes.
        String baseRemotePath = String.format("%s/%s", URLUtils.getBaseUrl(libraryCatalog.getLibrary().getLibraryLoadInfo().getRemotePath()), libraryCatalog.getCatalogId());
        // Comprobamos si faltan recursos del catálogo
        for (DownloadableResource downloadableResource : renderer.getCatalogPage().getDownloadableResources()) {
            String remotePath = String.format("%s/%s", baseRemotePath, downloadableResource.getRelativePath());
            File localFile = new File(libraryCatalog.getLocalBaseDir(), downloadableResource.getRelativePath());
            // Resources whose local file already exists are skipped.
            if (!localFile.exists()) {
                FileDownloadItem fileDownloadItem = new FileDownloadItem(remotePath, localFile);
                // The item downloads into a sibling file with a ".download" suffix, and carries
                // the expected checksum and size.
                fileDownloadItem.setTmpFile(new File(String.format("%s.download", localFile.getAbsolutePath())));
                fileDownloadItem.setChecksum(downloadableResource.getChecksum());
                fileDownloadItem.setSize(downloadableResource.getSize());
                downloadManager.addDownloadItem(fileDownloadItem);
            }
        }
        downloadManager.startDownload();
    }
}
