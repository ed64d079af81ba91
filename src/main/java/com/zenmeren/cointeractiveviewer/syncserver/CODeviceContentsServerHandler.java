/*
 * Answers a sync request with an XML list of the libraries and catalogs on the device that allow
 * remote control. handleRequest reads the LAUNCH_MODE manifest meta-data to choose between every
 * loaded library and the single library from the application extras. addLibraryToResult and
 * addLibraryCatalogToResult then write nested library, catalog and catalogPage nodes.
 * convertCatalogStatus collapses catalog states into three strings, and the addAttribute overloads
 * drop null values. Any exception produces a separate XML document with code ERROR instead.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.downloader.DownloadCatalogStatusManager;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogIndexPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.libraries.LibrariesInfo;
import com.zenmeren.cointeractiveviewer.model.library.CatalogType;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalogStatus;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.xml.SimpleXMLSerializer;

import fi.iki.elonen.NanoHTTPD;

import java.io.StringWriter;

public class CODeviceContentsServerHandler extends COInteractiveBaseSyncServiceRequestHandler {

    /**
     * Element and attribute names of the response document; the ATTR_CATALOG_STATUS_ values are
     * the possible contents of the catalog_status attribute.
     */
    public static final String NODE_LIBRARY = "library";
    public static final String ATTR_LIBRARY_ID = "id";
    public static final String ATTR_LIBRARY_NAME = "name";
    public static final String ATTR_LIBRARY_VERSION = "version";
    public static final String ATTR_LIBRARY_ICON = "icon";
    public static final String ATTR_LIBRARY_CURRENT_SCREEN = "current_screen";

    public static final String NODE_CATALOG = "catalog";
    public static final String ATTR_CATALOG_ID = "id";
    public static final String ATTR_CATALOG_NAME = "name";
    public static final String ATTR_CATALOG_TYPE = "type";
    public static final String ATTR_CATALOG_VERSION = "version";
    public static final String ATTR_CATALOG_DOWNLOADED_VERSION = "downloaded_version";
    public static final String ATTR_CATALOG_ICON = "icon";
    public static final String ATTR_CATALOG_STATUS = "catalog_status";


    public static final String NODE_CATALOG_PAGE = "catalogPage";
    public static final String ATTR_CATALOG_PAGE_ID = "id";
    public static final String ATTR_CATALOG_PAGE_NAME = "name";
    public static final String ATTR_CATALOG_PAGE_ICON = "icon";
    public static final String ATTR_CATALOG_PAGE_NUMBER = "number";

    public static final String ATTR_CATALOG_STATUS_DOWNLOADED = "DOWNLOADED";
    public static final String ATTR_CATALOG_STATUS_DOWNLOADING = "DOWNLOADING";
    public static final String ATTR_CATALOG_DOWNLOADED_SIZE = "downloaded_size";
    public static final String ATTR_CATALOG_TOTAL_SIZE = "total_size";


    public static final String ATTR_CATALOG_STATUS_NOT_DOWNLOADED = "NOT_DOWNLOADED";

    /**
     * Used to read the package's meta-data and to build the load info for a single library.
     */
    private Context context;

    public CODeviceContentsServerHandler(Context context) {
        this.context = context;
    }

    @Override
    public NanoHTTPD.Response handleRequest(NanoHTTPD.IHTTPSession session) {

        StringWriter sw;
        SimpleXMLSerializer serializer;

        try {

            sw = new StringWriter();

            serializer = new SimpleXMLSerializer(sw);

            serializer.startDocument("UTF-8");
            serializer.startNode("result");

            // GET_META_DATA is needed for ai.metaData to be filled; if the lookup fails, the
            // exception reaches the catch and an ERROR document is returned.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;

            // code is written before any child node, so the SUCCESS attribute lands on the result
            // element itself.
            addAttribute(serializer, "code", "SUCCESS");

            String launchMode = metaData.getString("LAUNCH_MODE");

            // A missing LAUNCH_MODE behaves like LIBRARY_MENU and lists every library; any other
            // value lists only the library the app was launched with.
            if (launchMode == null || launchMode.equals("LIBRARY_MENU")) {

                LibrariesInfo librariesInfo = COInteractiveViewerApplication.getInstance().getLibrariesInfo();

                for (LibraryLoadInfo libraryLoadInfo : librariesInfo.getLibrariesLoadInfo()) {

                    // Only libraries already cached are reported; a load info without a cached
                    // library is skipped without any entry.
                    Library library = libraryLoadInfo.getCachedLibrary();

                    if (library != null) {
                        addLibraryToResult(library, serializer);
                    }
                }

            } else {

                LibraryLoadInfo libraryLoadInfo = LibraryLoadInfo.createFromApplicationExtras(context);

                Library library = libraryLoadInfo.getCachedLibrary();

                if (library != null) {
                    addLibraryToResult(library, serializer);
                }

            }

            // Closes result; every startNode must be paired with a closeNode so that nested nodes
            // end in order.
            serializer.closeNode();
            serializer.endDocument();

            NanoHTTPD.Response res = new NanoHTTPD.Response(sw.toString());

            res.setMimeType("application/xml");
            res.addHeader("Content-type", "application/xml");

            return res;

        } catch (Exception ex) {

            // A fresh writer and serializer are used because the first document may have been left
            // half written, with nodes still open, when the exception was thrown.
            sw = new StringWriter();

            serializer = new SimpleXMLSerializer(sw);

            serializer.startDocument("UTF-8");
            serializer.startNode("result");

            LogUtils.e(ex);
            addAttribute(serializer, "code", "ERROR");

            // The message attribute appears only when the exception carries a message.
            if (ex.getMessage() != null) {
                addAttribute(serializer, "message", ex.getMessage());
            }

            serializer.closeNode();
            serializer.endDocument();

            NanoHTTPD.Response res = new NanoHTTPD.Response(sw.toString());

            res.setMimeType("application/xml");
            res.addHeader("Content-type", "application/xml");

            return res;
        }
    }

    private void addLibraryToResult(Library library, SimpleXMLSerializer serializer) {

        // A library without remote control writes nothing, not even an empty node, so none of its
        // catalogs is listed, whatever their own flags.
        if (library.isEnableRemoteControl()) {
            serializer.startNode(NODE_LIBRARY);
            addAttribute(serializer, ATTR_LIBRARY_ID, library.getLibraryId());
            addAttribute(serializer, ATTR_LIBRARY_NAME, library.getTitle());
            addAttribute(serializer, ATTR_LIBRARY_VERSION, library.getVersion());

            // All descendant catalogs are written flat under the library node, and each is checked
            // for its own remote-control flag.
            for (LibraryCatalog catalog : library.getAllDescendantCatalogs()) {

                if (catalog.isEnableRemoteControl()) {
                    addLibraryCatalogToResult(catalog, serializer);
                }
            }

            serializer.closeNode();
        }
    }

    private void addLibraryCatalogToResult(LibraryCatalog catalog, SimpleXMLSerializer serializer) {
        serializer.startNode(NODE_CATALOG);
        addAttribute(serializer, ATTR_CATALOG_ID, catalog.getCatalogId());
        addAttribute(serializer, ATTR_CATALOG_NAME, catalog.getTitle());
        // A null catalog type throws here, and the whole response becomes the ERROR document.
        addAttribute(serializer, ATTR_CATALOG_TYPE, catalog.getCatalogType().toString());
        addAttribute(serializer, ATTR_CATALOG_VERSION, catalog.getVersion());
        addAttribute(serializer, ATTR_CATALOG_DOWNLOADED_VERSION, catalog.getLastDownloadedVersion());

        String status = convertCatalogStatus(catalog.getStatus());
        addAttribute(serializer, ATTR_CATALOG_STATUS, status);

        // Downloaded and total sizes are reported only while the status is DOWNLOADING, and they
        // come from the download status manager.
        if (ATTR_CATALOG_STATUS_DOWNLOADING.equals(status)) {
            addAttribute(serializer, ATTR_CATALOG_DOWNLOADED_SIZE, DownloadCatalogStatusManager.getInstance().getCatalogCurrentDownloadSize(catalog));
            addAttribute(serializer, ATTR_CATALOG_TOTAL_SIZE, DownloadCatalogStatusManager.getInstance().getCatalogTotalDownloadSize(catalog));
        }

        // Adding now catalog pages
        if (catalog.isDownloaded() && catalog.getCatalogType().equals(CatalogType.INTERACTIVE)) {
            // Pages are listed only for downloaded catalogs of type INTERACTIVE, and the
            // interactive catalog is rebuilt from the library catalog on every request.
            InteractiveCatalog interactiveCatalog = InteractiveCatalog.buildInteractiveCatalogWithLibraryCatalog(catalog);

            for (CatalogIndexPage catalogIndexPage : interactiveCatalog.getIndexPages()) {
                serializer.startNode(NODE_CATALOG_PAGE);
                // The page id joins the catalog id and the page number, so catalog "42" page 3
                // gives "42_3".
                addAttribute(serializer, ATTR_CATALOG_PAGE_ID, catalog.getCatalogId() + "_" + catalogIndexPage.getNumPage());
                addAttribute(serializer, ATTR_CATALOG_PAGE_NUMBER, catalogIndexPage.getNumPage());
                addAttribute(serializer, ATTR_CATALOG_PAGE_NAME, catalogIndexPage.getTitle());
                serializer.closeNode();
            }
        }

        serializer.closeNode();
    }

    /**
     * The three overloads skip null values, so missing data leaves the attribute out instead of
     * writing an empty one.
     */
    private void addAttribute(SimpleXMLSerializer serializer, String attrName, String attrValue) {

        if (attrValue != null) {
            serializer.addAttribute(attrName, attrValue);
        }
    }

    private void addAttribute(SimpleXMLSerializer serializer, String attrName, Integer attrValue) {

        if (attrValue != null) {
            serializer.addAttribute(attrName, attrValue);
        }
    }

    private void addAttribute(SimpleXMLSerializer serializer, String attrName, Long attrValue) {

        if (attrValue != null) {
            serializer.addAttribute(attrName, attrValue);
        }
    }

    /**
     * Maps the nine checked states to three. The two pending-update states and the two downloaded
     * states give DOWNLOADED, and the two downloading states give DOWNLOADING. Not bought and both
     * not-downloaded states give NOT_DOWNLOADED. A null or any other state returns null, so the
     * catalog_status attribute is left out.
     */
    private String convertCatalogStatus(LibraryCatalogStatus libraryCatalogStatus) {

        String status = null;

        if (libraryCatalogStatus != null) {
            if (libraryCatalogStatus == LibraryCatalogStatus.BOUGHT_AND_DOWNLOAD_PENDING_UPDATE) {
                status = ATTR_CATALOG_STATUS_DOWNLOADED;
            } else if (libraryCatalogStatus == LibraryCatalogStatus.BOUGHT_AND_DOWNLOADED) {
                status = ATTR_CATALOG_STATUS_DOWNLOADED;
            } else if (libraryCatalogStatus == LibraryCatalogStatus.BOUGHT_AND_DOWNLOADING) {
                status = ATTR_CATALOG_STATUS_DOWNLOADING;
            } else if (libraryCatalogStatus == LibraryCatalogStatus.BOUGHT_AND_NOT_DOWNLOADED) {
                status = ATTR_CATALOG_STATUS_NOT_DOWNLOADED;
            } else if (libraryCatalogStatus == LibraryCatalogStatus.DOWNLOADED) {
                status = ATTR_CATALOG_STATUS_DOWNLOADED;
            } else if (libraryCatalogStatus == LibraryCatalogStatus.DOWNLOADED_PENDING_UPDATE) {
                status = ATTR_CATALOG_STATUS_DOWNLOADED;
            } else if (libraryCatalogStatus == LibraryCatalogStatus.DOWNLOADING) {
                status = ATTR_CATALOG_STATUS_DOWNLOADING;
            } else if (libraryCatalogStatus == LibraryCatalogStatus.NOT_BOUGHT) {
                status = ATTR_CATALOG_STATUS_NOT_DOWNLOADED;
            } else if (libraryCatalogStatus == LibraryCatalogStatus.NOT_DOWNLOADED) {
                status = ATTR_CATALOG_STATUS_NOT_DOWNLOADED;
            }
        }

        return status;
    }
}
