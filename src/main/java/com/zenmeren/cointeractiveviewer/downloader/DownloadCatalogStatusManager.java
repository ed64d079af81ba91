/*
 * Tracks the download state of each catalog in a single shared map, reached through getInstance,
 * which creates the manager on its first call. Download callers register a catalog, report its
 * progress, then mark it finished or failed, while UI code reads the state and sizes back.
 * Progress, finish and error calls create a DOWNLOADING entry first if none exists. Queries fall
 * back to false or 0 when a catalog has no entry.
 */
package com.zenmeren.cointeractiveviewer.downloader;

import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper class to be able to determine the state of the downloads
 */
public class DownloadCatalogStatusManager {

    private ConcurrentHashMap<LibraryCatalog, DownloadCatalogStatus> statusHash = new ConcurrentHashMap<LibraryCatalog, DownloadCatalogStatus>();
    private static DownloadCatalogStatusManager INSTANCE;

    public static DownloadCatalogStatusManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DownloadCatalogStatusManager();
        }

        return INSTANCE;
    }

    /**
     * Replaces any existing entry with a fresh DOWNLOADING status, so sizes recorded for an
     * earlier download are dropped.
     */
    public DownloadCatalogStatus addDownload(LibraryCatalog catalog) {
        DownloadCatalogStatus status = new DownloadCatalogStatus();
        status.setStatus(DownloadCatalogStatus.DownloadCatalogStatusStatus.DOWNLOADING);
        statusHash.put(catalog, status);

        return status;
    }

    public void catalogChangeProgress(LibraryCatalog catalog, long downloadedSize, long totalSize) {
        DownloadCatalogStatus status = getCatalogStatus(catalog);

        status.setDownloadedSize(downloadedSize);
        status.setTotalSize(totalSize);
    }

    /**
     * For example, a progress call for an unregistered catalog creates a DOWNLOADING entry here
     * and then stores its sizes on it.
     */
    private DownloadCatalogStatus getCatalogStatus(LibraryCatalog catalog) {
        DownloadCatalogStatus status = statusHash.get(catalog);

        if (status == null) {
            status = addDownload(catalog);
        }

        return status;
    }

    /**
     * The entry and its sizes stay in the map; only the status changes, so isCatalogDownloading
     * now returns false.
     */
    public void catalogFinishedDownload(LibraryCatalog catalog) {
        DownloadCatalogStatus status = getCatalogStatus(catalog);
        status.setStatus(DownloadCatalogStatus.DownloadCatalogStatusStatus.DOWNLOADED);
    }

    public void catalogDownloadFinishedWithError(LibraryCatalog catalog) {
        DownloadCatalogStatus status = getCatalogStatus(catalog);
        status.setStatus(DownloadCatalogStatus.DownloadCatalogStatusStatus.ERROR_DOWNLOADING);
    }

    /**
     * Once the entry is removed, queries report false and 0 until a later call creates a new
     * entry.
     */
    public void catalogArchived(LibraryCatalog catalog) {
        statusHash.remove(catalog);
    }

    public boolean isCatalogDownloading(LibraryCatalog catalog) {
        DownloadCatalogStatus status = statusHash.get(catalog);

        if (status == null) {
            return false;
        } else {
            return DownloadCatalogStatus.DownloadCatalogStatusStatus.DOWNLOADING.equals(status.getStatus());
        }
    }

    /**
     * Returns 0 when no entry exists or no downloaded size has been recorded yet.
     */
    public long getCatalogCurrentDownloadSize(LibraryCatalog catalog) {
        DownloadCatalogStatus status = statusHash.get(catalog);

        if (status != null && status.getDownloadedSize() != null) {
            return status.getDownloadedSize().longValue();
        } else {
            return 0;
        }
    }

    public long getCatalogTotalDownloadSize(LibraryCatalog catalog) {
        DownloadCatalogStatus status = statusHash.get(catalog);

        if (status != null && status.getTotalSize() != null) {
            return status.getTotalSize().longValue();
        } else {
            return 0;
        }
    }
}
