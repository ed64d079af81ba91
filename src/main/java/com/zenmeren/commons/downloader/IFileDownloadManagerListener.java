package com.zenmeren.commons.downloader;

/**
 * Events of a FileDownloadManager run, all called on the manager's download thread. A run begins
 * with downloadStarted and ends with exactly one of downloadFinished, downloadFinishedWithNumErrors,
 * downloadStopped or downloadError.
 */
public interface IFileDownloadManagerListener {

    /**
     * The run starts with this many items.
     */
    public void downloadStarted(int numItems);

    /**
     * An item is done (downloaded or failed): this many items of the run are done so far.
     */
    public void downloadProcessChanged(int numItemsDone);

    /**
     * Bytes received so far in the run, out of the total size of its items (sizes set on the items,
     * else the sizes the server reports). The first call, before any byte, gives 0.
     */
    public void downloadProgressChanged(long downloadedBytes, long totalBytes);

    /**
     * The item is in its local file (its checksum matched, when it has one).
     */
    public void downloadItemSuccess(FileDownloadItem item);

    /**
     * The item failed on every try (HTTP error, I/O error or wrong checksum); its local file was
     * left as it was.
     */
    public void downloadItemError(FileDownloadItem item);

    /**
     * Every item of the run is in place (also for a run with no items).
     */
    public void downloadFinished();

    /**
     * Every item was tried, and this many failed.
     */
    public void downloadFinishedWithNumErrors(int numErrors);

    /**
     * stopDownloads ended the run; items already in place stay.
     */
    public void downloadStopped();

    /**
     * The run failed as a whole, outside any single item.
     */
    public void downloadError(String errorMessage);

}
