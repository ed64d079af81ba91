package com.zenmeren.cointeractiveviewer.downloader.catalog;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageWebZipItem;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;
import com.zenmeren.cointeractiveviewer.parser.sax.WebZipsSaxParser;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.FileUtils;
import com.zenmeren.commons.utils.Zipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Subclasses supply startDownload and stopDownload. The local import and unzip helpers here are
 * shared by all of them.
 */
public abstract class BaseLibraryCatalogDownloader {

    private LibraryCatalog libraryCatalog;
    protected ILibraryCatalogDownloaderListener downloadListener;
    private LibraryLoadInfo libraryLoadInfo;
    private boolean isDownloading;

    // region Public methods

    public abstract void startDownload();

    public abstract void stopDownload();

    // endregion

    // region Getters & Setters

    public LibraryCatalog getLibraryCatalog() {
        return libraryCatalog;
    }

    public void setLibraryCatalog(LibraryCatalog libraryCatalog) {
        this.libraryCatalog = libraryCatalog;
    }

    public ILibraryCatalogDownloaderListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(ILibraryCatalogDownloaderListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public LibraryLoadInfo getLibraryLoadInfo() {
        return libraryLoadInfo;
    }

    public void setLibraryLoadInfo(LibraryLoadInfo libraryLoadInfo) {
        this.libraryLoadInfo = libraryLoadInfo;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    protected void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    // endregion

    // region Protected methods for descendants

    protected void processWebZipPaths() {
        // Unzips every web zip referenced in the catalog XML, if needed.
        try {
            // Any exception stops the loop and is swallowed. Remaining paths are then skipped, and
            // the caller gets no signal.
            WebZipsSaxParser webZipsSaxParser = new WebZipsSaxParser();
            final File catalogXmlPath = libraryCatalog.getInteractiveCatalogXMLFile();
            ArrayList<String> webZipPaths = webZipsSaxParser.parseDownloadableResources(new FileInputStream(catalogXmlPath));
            for (String path : webZipPaths) {
                PageWebZipItem pageWebZipItem = new PageWebZipItem();
                // Paths in the catalog XML are resolved against the catalog before the zip is
                // located and unzipped.
                final File file = new File(CatalogParserUtils.processLocalPathInCatalog(path, libraryCatalog));
                pageWebZipItem.setZipPath(file);
                pageWebZipItem.unzipIfNeeded();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    // endregion

    // region Methods used for local file import

    /**
     * When the file is local just should call to this method to parse and handle it.
     * <p/>
     * The input file and the resource is not deleted.
     * <p/>
     * In case of error listener will notified.
     *
     * @param interactiveIn The interactive file
     * @return Boolean which inticates if the file as been success unzipped in the catalogs route.
     */

    public boolean processInteractiveFileOrDirectory(final File interactiveIn) {
        boolean success = false;
        // The base directory is made before either branch, so both the unzip and the copy have a
        // target.
        File libraryCatalogBaseDir = libraryCatalog.getLocalBaseDir();
        if (!libraryCatalogBaseDir.exists()) {
            libraryCatalogBaseDir.mkdirs();
        }
        // For compressed libraries interactiveIn is the archive itself. Otherwise its parent
        // directory is copied whole.
        if (getLibraryCatalog().getLibrary().isCompressedResources()) {
            Zipper zipper = new Zipper();
            boolean unzip = zipper.unzip(interactiveIn, libraryCatalogBaseDir);
            if (unzip) {
                success = true;
                // Web zips are extracted before the finish notification, so the listener sees a
                // fully expanded catalog.
                processWebZipPaths();
                if (downloadListener != null) {
                    downloadListener.catalogDownloadFinished(libraryCatalog);
                }
            } else {
                if (downloadListener != null) {
                    downloadListener.catalogDownloadError(libraryCatalog, I18nUtils.getTranslatedResource(R.string.TR_ERROR_AL_LEER_EL_FICHERO_LOCAL));
                }
            }
        } else {
            // Every file beside interactiveIn is copied, not only interactiveIn.
            File catalogDir = interactiveIn.getParentFile();
            try {
                FileUtils.copyDirectory(catalogDir, libraryCatalogBaseDir, null, true);
                success = true;
                processWebZipPaths();
                if (downloadListener != null) {
                    downloadListener.catalogDownloadFinished(libraryCatalog);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (downloadListener != null) {
                    downloadListener.catalogDownloadError(libraryCatalog, I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO));
                }
            }
        }
        // This is true only when the unzip or copy succeeded. Failures while processing web zips
        // do not change it.
        return success;
    }

    /**
     * Method used to initially load the catalog info in an iterchange with the viewer for
     * pre-installed libraries.
     *
     * @param in The inputStream with the ineteractive reesource in it.
     * @return Whether the unzip has been done correctly.
     */
    public boolean processInteractiveFileInitialLoad(final InputStream in) {
        // Unlike processInteractiveFileOrDirectory, this does not create the base directory,
        // process web zips or notify the listener.
        File libraryCatalogBaseDir = libraryCatalog.getLocalBaseDir();

        Zipper zipper = new Zipper();
        return zipper.unzip(in, libraryCatalogBaseDir);
    }

    /**
     * Method to remove the file once we finish copying / unzipping the interactive resources to the
     * correct location of the file system.
     *
     * @param interactiveResource The file we are going to remove.
     * @return Whether the file has been deleted.
     */
    public boolean removeInteractiveFileAfterSuccess(File interactiveResource) {
        // File.delete returns false for a non-empty directory, so this only works for the archive
        // file itself.
        return interactiveResource.delete();
    }

    // endregion
}
