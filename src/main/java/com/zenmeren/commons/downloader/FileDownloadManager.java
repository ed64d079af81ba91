/*
 * Each startDownload runs a batch on a fresh thread. doDownload announces the run, gets the total
 * byte count from FileDownloadSizeCallable, builds one HttpClient for the run and goes through a
 * snapshot of the items in order. downloadItemWithRetries calls downloadItem up to numRetries + 1
 * times. downloadItem streams the body into the temp file, checks the MD5 and renames the temp
 * file over the local file. stopDownloads reaches the running thread only through the volatile
 * fields stopped, currentRequest and downloadThread.
 */
package com.zenmeren.commons.downloader;

import com.zenmeren.commons.utils.HttpClientBuilderManager;
import com.zenmeren.commons.utils.HttpUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.MD5Utils;
import com.zenmeren.commons.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Downloads a list of files over HTTP on its own thread, one after another. Each item is written to
 * its temporary file, checked against its MD5 checksum when it has one, and then moved over its
 * local file. A failed item is tried again after a wait, up to the number of retries. The listener
 * hears of the progress and of how the run ended. The manager can be filled and started again once
 * a run is over.
 */
public class FileDownloadManager {

    /**
     * Each read also fires one progress callback, so this size also sets how often progress is
     * reported.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    private IFileDownloadManagerListener listener;
    /**
     * Filled between runs. startDownload copies it, so adding or clearing items during a run
     * leaves the running list alone.
     */
    private ArrayList<FileDownloadItem> downloadItems = new ArrayList<FileDownloadItem>();
    /**
     * 0 by default, which means a single try per item.
     */
    private int numRetries;
    /**
     * 0 by default, so retries start right away.
     */
    private long waitTimeRetriesMilis;

    /**
     * Set by stopDownloads and reset by startDownload. It is checked before each item and each
     * try.
     */
    private volatile boolean stopped;
    private volatile Thread downloadThread;
    /**
     * The request in flight, kept so another thread can abort a blocking execute or read; null
     * between requests.
     */
    private volatile HttpGet currentRequest;

    /**
     * Written only on the download thread. A failed try rolls it back to its value before that
     * try.
     */
    private long downloadedBytes;
    private long totalBytes;

    public FileDownloadManager(IFileDownloadManagerListener listener) {
        this.listener = listener;
    }

    /**
     * @param numRetries tries after the first one for a failed item
     */
    public void setNumRetries(int numRetries) {
        this.numRetries = numRetries;
    }

    public void setWaitTimeRetriesMilis(long waitTimeRetriesMilis) {
        this.waitTimeRetriesMilis = waitTimeRetriesMilis;
    }

    public void addDownloadItem(FileDownloadItem item) {
        downloadItems.add(item);
    }

    public void removeAllDownloadItems() {
        downloadItems.clear();
    }

    /**
     * Starts a run over the items added so far and returns at once.
     */
    public void startDownload() {
        // Cleared before the thread starts so that a stop from an earlier run doesn't end this one
        // at once.
        stopped = false;
        // A snapshot, so later changes to downloadItems don't change the running run.
        final ArrayList<FileDownloadItem> items = new ArrayList<FileDownloadItem>(downloadItems);
        downloadThread = new Thread() {
            @Override
            public void run() {
                doDownload(items);
            }
        };
        downloadThread.start();
    }

    /**
     * Ends the current run: the transfer in course is cut and the listener gets downloadStopped.
     */
    public void stopDownloads() {
        // The flag is set before the abort so that, when the aborted read fails with IOException,
        // the retry loop sees stopped and gives up instead of trying again. The interrupt wakes a
        // Thread.sleep between retries.
        stopped = true;
        HttpGet request = currentRequest;
        if (request != null) {
            request.abort();
        }
        Thread thread = downloadThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void doDownload(ArrayList<FileDownloadItem> items) {
        int numErrors = 0;
        try {
            listener.downloadStarted(items.size());
            downloadedBytes = 0;
            // This runs on the download thread before any item. If it throws, the catch below
            // reports downloadError and no item is tried.
            totalBytes = new FileDownloadSizeCallable(items).call();
            listener.downloadProgressChanged(downloadedBytes, totalBytes);

            HttpClient client = HttpClientBuilderManager.buildHttpClient();
            // stopped is checked before each item, so no item starts after a stop.
            for (int i = 0; i < items.size() && !stopped; i++) {
                FileDownloadItem item = items.get(i);
                if (downloadItemWithRetries(client, item)) {
                    listener.downloadItemSuccess(item);
                } else if (!stopped) {
                    numErrors++;
                    listener.downloadItemError(item);
                }
                if (!stopped) {
                    // Counts failed items too, so after the third item this gives 3.
                    listener.downloadProcessChanged(i + 1);
                }
            }
        } catch (Exception e) {
            // After a stop, exceptions from the aborted request or the interrupted sleep are
            // expected and fall through to downloadStopped. Otherwise the return makes sure none
            // of the three closing calls below also runs.
            if (!stopped) {
                LogUtils.e(e);
                listener.downloadError(e.getMessage());
                return;
            }
        }

        if (stopped) {
            // Clears the interrupt of stopDownloads before the listener runs on this thread.
            Thread.interrupted();
            listener.downloadStopped();
        } else if (numErrors > 0) {
            listener.downloadFinishedWithNumErrors(numErrors);
        } else {
            listener.downloadFinished();
        }
    }

    /**
     * @return true once the item is in place, false when every try failed or the run was stopped
     */
    private boolean downloadItemWithRetries(HttpClient client, FileDownloadItem item) throws InterruptedException {
        // attempt 0 is the first try, so numRetries = 2 gives attempts 0, 1 and 2, three tries in
        // all. A stop ends the loop, and the method returns false.
        for (int attempt = 0; attempt <= numRetries && !stopped; attempt++) {
            if (attempt > 0) {
                // There is no wait before the first try. When stopDownloads interrupts, sleep
                // throws InterruptedException, which leaves this method and ends the item loop at
                // once.
                Thread.sleep(waitTimeRetriesMilis);
            }
            long downloadedBytesBefore = downloadedBytes;
            try {
                downloadItem(client, item);
                return true;
            } catch (IOException e) {
                LogUtils.e(e);
                // Drops the partial or rejected data; a checksum or rename failure also ends up
                // here.
                item.getTmpFile().delete();
                // The bytes of the failed try are counted again by the next one.
                downloadedBytes = downloadedBytesBefore;
            }
        }
        return false;
    }

    private void downloadItem(HttpClient client, FileDownloadItem item) throws IOException {
        File tmpFile = item.getTmpFile();
        File localFile = item.getLocalFile();
        // The temp file's folder may not exist yet. If mkdirs fails, FileOutputStream below throws
        // the IOException.
        tmpFile.getParentFile().mkdirs();

        HttpGet request = HttpUtils.createDefaultGet(item.getRemotePath());
        // Published before execute so that stopDownloads can abort it.
        currentRequest = request;
        try {
            // Covers a stop that lands between the loop's stopped check and the line above; the
            // aborted request makes execute fail instead of starting the transfer.
            if (stopped) {
                request.abort();
            }
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success; any other status, even another 2xx, is a failed try. The
            // body is consumed so the connection can be released.
            if (statusCode != HttpStatus.SC_OK) {
                EntityUtils.consume(entity);
                throw new IOException(String.format("HTTP %d for %s", statusCode, item.getRemotePath()));
            }
            InputStream inputStream = entity.getContent();
            OutputStream outputStream = new FileOutputStream(tmpFile);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    // One callback per chunk: a 40 KiB body gives at least three callbacks (16 +
                    // 16 + 8 KiB), and more when reads come back short.
                    downloadedBytes += read;
                    listener.downloadProgressChanged(downloadedBytes, totalBytes);
                }
            } finally {
                outputStream.close();
                inputStream.close();
            }
        } finally {
            // Cleared in finally so that stopDownloads never aborts a request that has already
            // ended.
            currentRequest = null;
        }

        String checksum = item.getChecksum();
        // A null or empty checksum skips the check. The hash covers the whole closed temp file,
        // and case is ignored, so upper-case hex matches too.
        if (!StringUtils.isEmpty(checksum) && !checksum.equalsIgnoreCase(MD5Utils.calculateMD5(tmpFile))) {
            throw new IOException(String.format("Wrong checksum for %s", item.getRemotePath()));
        }

        localFile.getParentFile().mkdirs();
        // Renaming is the last step, so the local file is replaced only by data that passed the
        // status and checksum checks.
        localFile.delete();
        if (!tmpFile.renameTo(localFile)) {
            throw new IOException(String.format("Cannot move %s to %s", tmpFile, localFile));
        }
    }

}
