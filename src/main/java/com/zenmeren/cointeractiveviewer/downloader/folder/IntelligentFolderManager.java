/*
 * Keeps a catalog's children in step with a remotely served definition, which is cached locally
 * under keys built from the catalog id. startDownload runs a background thread that fetches the
 * definition and compares its parsed version with the cached one. It then either reports that
 * nothing is new or queues the required files for download. A per-refresh delegate holds the
 * fetched bytes, the version and the parsed catalog; when the download finishes, it writes both
 * cache entries and replaces the catalog's children. fillLibraryWithCacheIntelligentFolder
 * rebuilds the catalog from the cached text without any network access, and the registered
 * listener is told how each refresh ends.
 */
package com.zenmeren.cointeractiveviewer.downloader.folder;

import android.net.http.AndroidHttpClient;

import com.zenmeren.cointeractiveviewer.COInteractiveConstants;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplicationCache;
import com.zenmeren.cointeractiveviewer.model.DownloadableResource;
import com.zenmeren.cointeractiveviewer.model.library.CatalogType;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.parser.sax.intelligentfolder.IIntelligentFolderParser;
import com.zenmeren.commons.downloader.FileDownloadItem;
import com.zenmeren.commons.downloader.FileDownloadManager;
import com.zenmeren.commons.downloader.IFileDownloadManagerListener;
import com.zenmeren.commons.utils.HttpUtils;
import com.zenmeren.commons.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class IntelligentFolderManager {

    /**
     * Single optional observer. Every notification is skipped when it is null, and the field is
     * read at callback time, so replacing it during a download redirects the events that follow.
     */
    private IIntelligentFolderManagerListener listener;

    public IIntelligentFolderManagerListener getListener() {
        return listener;
    }

    public void setListener(
            IIntelligentFolderManagerListener listener) {
        this.listener = listener;
    }

    /**
     * True when the cache holds text under this catalog's info key, which downloadFinished writes.
     * The text is not parsed here, so a true result does not mean
     * fillLibraryWithCacheIntelligentFolder will succeed.
     */
    public boolean hasCachedInfoForIntelligentFolder(LibraryCatalog libraryCatalog) {
        String contents = COInteractiveViewerApplicationCache.getInstance().getString(getCacheInfoKeyForIntelligentFolder(libraryCatalog));
        return contents != null;
    }

    /**
     * Returns null when no version has been stored yet; run() then treats the fetched version as
     * new.
     */
    private String getCachedVersionForIntelligentFolder(LibraryCatalog libraryCatalog) {
        return COInteractiveViewerApplicationCache.getInstance().getString(getCacheVersionKeyForIntelligentFolder(libraryCatalog));
    }

    /**
     * Returns false when nothing is cached, when the parser rejects the text, or when parsing
     * throws. In each of those cases fillLibraryCatalogWithNewInfo is not reached, so this method
     * does not reset the children.
     */
    public boolean fillLibraryWithCacheIntelligentFolder(LibraryCatalog libraryCatalog) {
        boolean success = false;
        String contents = COInteractiveViewerApplicationCache.getInstance().getString(getCacheInfoKeyForIntelligentFolder(libraryCatalog));
        if (contents != null) {
            IIntelligentFolderParser parser = COInteractiveViewerApplication.getInstance().getIntelligentFolderParser();
            try {
                // The cached text was made with new String(bytes) using the platform charset, and
                // getBytes() converts it back with that same default charset before parsing.
                if (parser.parseIntelligentFolderDataWithIntelligentFolder(new ByteArrayInputStream(contents.getBytes()), libraryCatalog)) {
                    fillLibraryCatalogWithNewInfo(libraryCatalog, parser.getIntelligentFolderNew());
                    success = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Replaces the children wholesale. Both child lists are cleared first so entries from an
     * earlier refresh do not linger, then every index catalog of the parsed result is added except
     * GO_UP_FOLDER entries. For example, a parsed index of [GO_UP_FOLDER, A, B] leaves the catalog
     * with the children A and B.
     */
    private void fillLibraryCatalogWithNewInfo(LibraryCatalog libraryCatalog, LibraryCatalog newLibraryCatalog) {
        libraryCatalog.resetChildCatalogs();
        libraryCatalog.resetDirectValidCatalogs();
        List<LibraryCatalog> newChildCatalogs = newLibraryCatalog.getIndexCatalogs();
        for (LibraryCatalog catalog : newChildCatalogs) {
            if (!catalog.getCatalogType().equals(CatalogType.GO_UP_FOLDER))
                libraryCatalog.addChildCatalog(catalog);
        }
    }

    /**
     * Returns at once. The fetch, the parsing and the listener callbacks made from run() all
     * happen on the new thread, so these callbacks do not arrive on the caller's thread.
     */
    public void startDownload(LibraryCatalog catalog) {
        DownloadIntelligentFolderInfoThread downloadInfoThread = new DownloadIntelligentFolderInfoThread(catalog);
        downloadInfoThread.start();
    }

    /**
     * One thread is created per call, so two calls for the same catalog each fetch and download on
     * their own.
     */
    class DownloadIntelligentFolderInfoThread extends Thread {

        private LibraryCatalog libraryCatalog;

        public DownloadIntelligentFolderInfoThread(LibraryCatalog libraryCatalog) {
            super();
            this.libraryCatalog = libraryCatalog;
        }

        @Override
        public void run() {
            String url = libraryCatalog.getIntelligentFolderUrlForCurrentUser();
            HttpGet getRequest = HttpUtils.createDefaultGet(url);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Asks the server for a gzip body. The Content-Encoding check below still decides
            // whether to unwrap it, because the reply may come back uncompressed.
            AndroidHttpClient.modifyRequestToAcceptGzipResponse(getRequest);
            try {
                HttpResponse response = httpClient.execute(getRequest);
                // Any status other than 200 is reported as a download error with a null message,
                // and nothing is cached.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream is;
                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        is = AndroidHttpClient.getUngzippedContent(response.getEntity());
                    } else {
                        is = response.getEntity().getContent();
                    }
                    
                    IIntelligentFolderParser parser = COInteractiveViewerApplication.getInstance().getIntelligentFolderParser();
                    // The whole body is read into memory once. This lets it be parsed twice from
                    // fresh streams, first for the version and then for the full data, and later
                    // stored as the cache text.
                    byte[] info = IOUtils.getByteArray(is);
                    String contents = new String(info);
                    String aIntelligentFolderVersion = parser.parseIntelligentFolderVersion(new ByteArrayInputStream(info));
                    String aCachedVersion = getCachedVersionForIntelligentFolder(libraryCatalog);
                    boolean newInfoFound = false;
                    // A null cached version never equals the fetched one, so the first refresh
                    // always downloads. For example, fetched "3" against cached "3" reports no new
                    // info, while "3" against "2" or against null goes on to download.
                    if (!aIntelligentFolderVersion.equals(aCachedVersion)) {
                        newInfoFound = true;
                    }
                    if (!newInfoFound) {
                        if (listener != null) listener.intelligentFolderNoNewInfoFound(libraryCatalog);
                    } else {
                        // A false result from the full parse is reported as an error, and nothing
                        // is downloaded or cached.
                        if (parser.parseIntelligentFolderDataWithIntelligentFolder(new ByteArrayInputStream(info), libraryCatalog)) {
                            LibraryCatalog intelligentFolderNew = parser.getIntelligentFolderNew();
                            
                            IntelligentFolderDownloadDelegate downloadDelegate = new IntelligentFolderDownloadDelegate();
                            // A fresh manager and delegate are created for each refresh, which
                            // keeps each run's version, bytes and parsed catalog apart.
                            FileDownloadManager downloadManager = new FileDownloadManager(downloadDelegate);
                            downloadManager.setNumRetries(COInteractiveConstants.DOWNLOAD_MANAGER_NUM_RETRIES);
                            downloadManager.setWaitTimeRetriesMilis(COInteractiveConstants.DOWNLOAD_MANAGER_WAIT_TIME_RETRIES);
                            List<DownloadableResource> resources = intelligentFolderNew.getDownloadableResources();
                            for (DownloadableResource resource : resources) {
                                // Only resources flagged as required are queued. Each item carries
                                // the checksum and size given in the definition.
                                if (resource.isRequired()) {
                                    File localFile = COInteractiveViewerApplication.getInstance().getLocalFileForUrl(resource.getAbsolutePath());
                                    FileDownloadItem item = new FileDownloadItem(resource.getAbsolutePath(), localFile);
                                    item.setChecksum(resource.getChecksum());
                                    item.setSize(resource.getSize());
                                    downloadManager.addDownloadItem(item);
                                }
                            }
                            // The delegate must be fully filled before startDownload, because
                            // downloadFinished reads the catalog, the version, the bytes and the
                            // parsed result. This overload stores the catalog being refreshed; the
                            // byte[] overload two lines below stores the fetched definition.
                            downloadDelegate.setIntelligentFolderContents(libraryCatalog);
                            downloadDelegate.setIntelligentFolderVersion(aIntelligentFolderVersion);
                            downloadDelegate.setIntelligentFolderContents(info);
                            downloadDelegate.setIntelligentFolderNew(intelligentFolderNew);
                            downloadManager.startDownload();
                        } else {
                            if (listener != null) listener.intelligentFolderDownloadError(libraryCatalog, null);
                        }
                    }
                } else {
                    if (listener != null) listener.intelligentFolderDownloadError(libraryCatalog, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network, read and parse failures all end here and reach the listener as a
                // null-message error, with the cache left untouched.
                if (listener != null) listener.intelligentFolderDownloadError(libraryCatalog, null);
            }
        }

    }

    /**
     * Carries one refresh's state from the fetch thread into the download manager's callbacks, and
     * turns those callbacks into listener notifications for the catalog.
     */
    class IntelligentFolderDownloadDelegate implements IFileDownloadManagerListener {

        /**
         * The version and the raw bytes are written to the cache only in downloadFinished. Every
         * terminal callback clears them.
         */
        private String intelligentFolderVersion;
        private LibraryCatalog intelligentFolder;
        private byte[] intelligentFolderContents;

        /**
         * Parsed result used to rebuild the catalog's children in downloadFinished. Unlike the
         * version and the bytes, it is not cleared.
         */
        private LibraryCatalog intelligentFolderNew;

        public void setIntelligentFolderVersion(String aIntelligentFolderVersion) {
            intelligentFolderVersion = aIntelligentFolderVersion;
        }

        public void setIntelligentFolderContents(LibraryCatalog libraryCatalog) {
            intelligentFolder = libraryCatalog;
        }

        public void setIntelligentFolderNew(LibraryCatalog aIntelligentFolderNew) {
            intelligentFolderNew = aIntelligentFolderNew;
        }

        public void setIntelligentFolderContents(byte[] info) {
            intelligentFolderContents = info;
        }

        @Override
        public void downloadStarted(int numItemToUpload) {

        }

        @Override
        public void downloadProcessChanged(int numItemsDownloaded) {
        }

        @Override
        public void downloadProgressChanged(long downloadedBytes, long totalBytesToDownload) {
            // Forwards the byte counts unchanged, tagged with the catalog being refreshed.
            if (listener != null) listener.intelligentFolderDownloadProgressChanged(intelligentFolder, downloadedBytes, totalBytesToDownload);
        }

        @Override
        public void downloadItemSuccess(FileDownloadItem item) {

        }

        @Override
        public void downloadItemError(FileDownloadItem item) {

        }

        @Override
        public void downloadFinished() {
            // The version and the text are written together, so the next run's version comparison
            // and fillLibraryWithCacheIntelligentFolder both see the same definition.
            COInteractiveViewerApplicationCache.getInstance().saveString(getCacheVersionKeyForIntelligentFolder(intelligentFolder), intelligentFolderVersion);
            COInteractiveViewerApplicationCache.getInstance().saveString(getCacheInfoKeyForIntelligentFolder(intelligentFolder), new String(intelligentFolderContents));
            // A library parsed before this write has the folder empty, so the next one is parsed anew.
            intelligentFolder.getLibrary().getLibraryLoadInfo().clearCacheInfo();
            // Cleared before the children are rebuilt; the rebuild reads intelligentFolderNew, not
            // these fields.
            intelligentFolderVersion = null;
            intelligentFolderContents = null;
            fillLibraryCatalogWithNewInfo(intelligentFolder, intelligentFolderNew);
            if (listener != null) listener.intelligentFolderDownloadFinished(intelligentFolder);
        }

        @Override
        public void downloadFinishedWithNumErrors(int numErrors) {
            // The cache is written only in downloadFinished. On this path and the two below, the
            // stored version stays the old one, so the next refresh finds a mismatch and downloads
            // again.
            intelligentFolderVersion = null;
            intelligentFolderContents = null;
            if (listener != null) listener.intelligentFolderDownloadError(intelligentFolder, null);
        }

        @Override
        public void downloadStopped() {
            intelligentFolderVersion = null;
            intelligentFolderContents = null;
            // A stop is reported separately from errors, so the listener can tell a cancelled
            // refresh from a failed one.
            if (listener != null) listener.intelligentFolderDownloadStopped(intelligentFolder);
        }

        @Override
        public void downloadError(String errorMessage) {
            intelligentFolderVersion = null;
            intelligentFolderContents = null;
            if (listener != null) listener.intelligentFolderDownloadError(intelligentFolder, null);
        }

    }

    /**
     * Both keys depend only on the catalog id. For id "42" the info key is
     * "CACHE_INTELLIGENT_FOLDER_42" and the version key below is
     * "CACHE_INTELLIGENT_FOLDER_VERSION_42", so catalogs with the same id share these entries.
     */
    private String getCacheInfoKeyForIntelligentFolder(LibraryCatalog libraryCatalog) {
        return String.format("CACHE_INTELLIGENT_FOLDER_%s", libraryCatalog.getCatalogId());
    }

    private String getCacheVersionKeyForIntelligentFolder(LibraryCatalog libraryCatalog) {
        return String.format("CACHE_INTELLIGENT_FOLDER_VERSION_%s", libraryCatalog.getCatalogId());
    }

}
