/*
 * Mutable holder that the download code updates as a catalog download advances. The sizes are set
 * from primitive longs but read back boxed.
 */
package com.zenmeren.cointeractiveviewer.downloader;

/**
 * State of one catalog download, kept by DownloadCatalogStatusManager. The sizes are in bytes and
 * stay null until the first progress report.
 */
public class DownloadCatalogStatus {

    /**
     * No value stands for not started: status stays null until setStatus is first called.
     */
    public enum DownloadCatalogStatusStatus {
        DOWNLOADING,
        DOWNLOADED,
        ERROR_DOWNLOADING
    }

    private DownloadCatalogStatusStatus status;
    private Long downloadedSize;
    private Long totalSize;

    public DownloadCatalogStatusStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadCatalogStatusStatus status) {
        this.status = status;
    }

    public Long getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * Takes a primitive long, so once set a size cannot go back to null.
     */
    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
