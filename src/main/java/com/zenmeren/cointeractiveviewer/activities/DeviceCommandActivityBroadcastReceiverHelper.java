/*
 * A local broadcast receiver that turns sync-server commands (delete, download, open, open page)
 * into listener calls. It acts only when the catalog is found in a cached library and both the
 * library and the catalog allow remote control. registerForDeviceCommands adds four action filters
 * to this one receiver, and a single unregister removes them all. The catalog lookup picks the
 * library according to the manifest meta-data LAUNCH_MODE.
 */
package com.zenmeren.cointeractiveviewer.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.commons.utils.LogUtils;

public class DeviceCommandActivityBroadcastReceiverHelper extends BroadcastReceiver {
    private Activity context;
    private IDeviceCommandActivityBroadcastReceiverListener listener;

    /**
     * Uses the default listener, which acts on the same activity.
     */
    public DeviceCommandActivityBroadcastReceiverHelper(Activity context) {
        this(context, new DefaultDeviceCommandActivityBroadcastReceiverListener(context));
    }

    public DeviceCommandActivityBroadcastReceiverHelper(Activity context, IDeviceCommandActivityBroadcastReceiverListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Each filter is a separate registration of this receiver; unregisterForDeviceCommands must be
     * called to remove them.
     */
    public void registerForDeviceCommands() {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("NOTIFICATION_SYNC_SERVER_COMMAND_DELETE_CATALOG"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("NOTIFICATION_SYNC_SERVER_COMMAND_DOWNLOAD_CATALOG"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("NOTIFICATION_SYNC_SERVER_COMMAND_OPEN_CATALOG"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("NOTIFICATION_SYNC_SERVER_COMMAND_OPEN_CATALOG_PAGE"));
    }

    public void unregisterForDeviceCommands() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    public IDeviceCommandActivityBroadcastReceiverListener getListener() {
        return listener;
    }

    /**
     * Replacing the listener affects only commands received afterwards.
     */
    public void setListener(IDeviceCommandActivityBroadcastReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // Every branch reads LIBRARY_ID and EXTRA_CATALOG_ID and applies the same remote-control
        // check before calling the listener.
        if(intent.getAction().equals("NOTIFICATION_SYNC_SERVER_COMMAND_DELETE_CATALOG")) {
            String libraryId = intent.getStringExtra("LIBRARY_ID");
            String catalogId = intent.getStringExtra("EXTRA_CATALOG_ID");
            LibraryCatalog catalog = getCachedCatalogWithId(libraryId, catalogId);
            if(catalog!=null && catalog.getLibrary().isEnableRemoteControl() && catalog.isEnableRemoteControl()) {
                // The order is fixed: the before-hook may finish the activity, then the catalog is
                // archived, then the after-hook runs.
                listener.beforeCatalogDeleted(catalog);
                catalog.archive();
                listener.catalogDeleted(catalog);
            }
        } else if(intent.getAction().equals("NOTIFICATION_SYNC_SERVER_COMMAND_DOWNLOAD_CATALOG")) {
            String libraryId = intent.getStringExtra("LIBRARY_ID");
            String catalogId = intent.getStringExtra("EXTRA_CATALOG_ID");
            LibraryCatalog catalog = getCachedCatalogWithId(libraryId, catalogId);
            if(catalog!=null && catalog.getLibrary().isEnableRemoteControl() && catalog.isEnableRemoteControl()) {
                listener.downloadCatalog(catalog);
            }
        } else if(intent.getAction().equals("NOTIFICATION_SYNC_SERVER_COMMAND_OPEN_CATALOG")) {
            String libraryId = intent.getStringExtra("LIBRARY_ID");
            String catalogId = intent.getStringExtra("EXTRA_CATALOG_ID");
            LibraryCatalog catalog = getCachedCatalogWithId(libraryId,catalogId);
            if(catalog!=null && catalog.getLibrary().isEnableRemoteControl() && catalog.isEnableRemoteControl()) {
                listener.openCatalog(catalog);
            }
        } else if(intent.getAction().equals("NOTIFICATION_SYNC_SERVER_COMMAND_OPEN_CATALOG_PAGE")) {
            // A missing page number defaults to 0.
            int numPage = intent.getIntExtra("EXTRA_CATALOG_PAGE_NUMBER", 0);
            String libraryId = intent.getStringExtra("LIBRARY_ID");
            String catalogId = intent.getStringExtra("EXTRA_CATALOG_ID");
            LibraryCatalog catalog = getCachedCatalogWithId(libraryId, catalogId);
            if(catalog!=null && catalog.getLibrary().isEnableRemoteControl() && catalog.isEnableRemoteControl()) {
                listener.openCatalogPage(catalog, numPage);
            }
        }

    }

    /**
     * Returns null when the library or catalog is not found, when the library's remote control is
     * off, or when any exception occurs; the exception is logged.
     */
    private LibraryCatalog getCachedCatalogWithId(String libraryId, String catalogId) {
        LibraryCatalog catalog = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String launchMode = ai.metaData.getString("LAUNCH_MODE");
            // When LAUNCH_MODE is missing or set to LIBRARY_MENU, the library is chosen by
            // libraryId from the application's libraries info.
            if (launchMode == null || launchMode.equals("LIBRARY_MENU")) {
                LibraryLoadInfo libraryLoadInfo = COInteractiveViewerApplication.getInstance().getLibrariesInfo().getLibraryLoadInfoForLibraryId(libraryId);
                if(libraryLoadInfo != null) {
                    Library library = libraryLoadInfo.getCachedLibrary();
                    if (library.isEnableRemoteControl()) {
                        catalog = library.getCatalogWithId(catalogId);
                    }
                }
            } else {
                try {
                    // In any other launch mode, the library comes from the application extras and
                    // libraryId is ignored; a NameNotFoundException leaves the result null.
                    LibraryLoadInfo libraryLoadInfo = LibraryLoadInfo.createFromApplicationExtras(context);
                    Library library = libraryLoadInfo.getCachedLibrary();
                    if(library.isEnableRemoteControl()) {
                        catalog = library.getCatalogWithId(catalogId);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return catalog;
    }
}
