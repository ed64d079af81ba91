/*
 * Downloads one library catalog per incoming intent and reports its progress and outcome as local
 * broadcasts, with a status-bar notification when the downloader is remote. onHandleIntent looks
 * up the catalog in the cached library of the parcelled LibraryLoadInfo. It wraps the catalog in a
 * LibraryCatalogDownloaderServiceHandler, stores that in a map keyed by catalog id, and posts it
 * to the Handler the service was built with. The handler checks the network, takes a downloader
 * from the LibraryLoadInfo, registers itself as that downloader's listener and turns each callback
 * into a broadcast. Clients that bind through LocalBinder use the same map to stop a download or
 * cancel its notification by catalog id.
 */
package com.zenmeren.cointeractiveviewer.downloader.catalog;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.cds.CDSManager;
import com.zenmeren.cointeractiveviewer.model.library.CatalogType;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.utils.LibraryOpenUtils;
import com.zenmeren.cointeractiveviewer.webservice.checkavailability.ICOICheckAvailabilityListener;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.NetworkUtils;
import com.zenmeren.commons.utils.SizeUtils;

import java.util.Date;
import java.util.HashMap;

public class LibraryCatalogDownloaderService extends IntentService {

    /**
     * Extras of the starting intent; onHandleIntent reads the load info as a Parcelable and the
     * catalog id as a String.
     */
    public static final String EXTRA_LIBRARY_LOAD_INFO = "EXTRA_LIBRARY_LOAD_INFO";
    public static final String EXTRA_CATALOG_ID = "EXTRA_CATALOG_ID";
    public static final String EXTRA_CATALOG_VIEWER_EXTRAS = "EXTRA_CATALOG_VIEWER_EXTRAS";
    public static final String EXTRA_HIDE_DOWNLOAD_SIZE = "EXTRA_HIDE_DOWNLOAD_SIZE";

    /**
     * Every broadcast uses this action; receivers tell events apart by the LOCAL_BROADCAST_TYPE
     * extra, whose values are the TYPE constants. Catalog events carry
     * LOCAL_BROADCAST_EXTRA_CATALOG_ID, while the three availability events carry
     * LOCAL_BROADCAST_EXTRA_LIBRARY_ID instead.
     */
    public static final String LOCAL_BROADCAST_FILTER_NAME = "LibraryCatalogDownloaderService";
    public static final String LOCAL_BROADCAST_TYPE = "LOCAL_BROADCAST_TYPE";
    public static final String LOCAL_BROADCAST_TYPE_FINISH = "LOCAL_BROADCAST_TYPE_FINISH";
    public static final String LOCAL_BROADCAST_TYPE_STOPPED = "LOCAL_BROADCAST_TYPE_STOPPED";
    public static final String LOCAL_BROADCAST_TYPE_PROGESS_STARTED = "LOCAL_BROADCAST_TYPE_PROGESS_STARTED";
    public static final String LOCAL_BROADCAST_TYPE_PROGESS_CALCULATING_SIZE = "LOCAL_BROADCAST_TYPE_PROGESS_CALCULATING_SIZE";
    public static final String LOCAL_BROADCAST_TYPE_PROGRESS_CHANGED = "LOCAL_BROADCAST_TYPE_PROGRESS_CHANGED";
    public static final String LOCAL_BROADCAST_TYPE_LIMIT_PUBLICATIONS = "LOCAL_BROADCAST_TYPE_LIMIT_PUBLICATIONS";
    public static final String LOCAL_BROADCAST_TYPE_APPLICATION_BLOCKED = "LOCAL_BROADCAST_TYPE_APPLICATION_BLOCKED";
    public static final String LOCAL_BROADCAST_TYPE_APPLICATION_UPDATES_BLOCKED = "LOCAL_BROADCAST_TYPE_APPLICATION_UPDATES_BLOCKED";
    public static final String LOCAL_BROADCAST_EXTRA_LIBRARY_ID = "LOCAL_BROADCAST_EXTRA_LIBRARY_ID";
    public static final String LOCAL_BROADCAST_EXTRA_CATALOG_ID = "LOCAL_BROADCAST_EXTRA_CATALOG_ID";
    public static final String LOCAL_BROADCAST_EXTRA_DOWNLOADED_SIZE = "LOCAL_BROADCAST_EXTRA_DOWNLOADED_SIZE";
    public static final String LOCAL_BROADCAST_EXTRA_TOTAL_SIZE = "LOCAL_BROADCAST_EXTRA_TOTAL_SIZE";
    public static final String LOCAL_BROADCAST_EXTRA_RESULT = "LOCAL_BROADCAST_EXTRA_RESULT";
    public static final String LOCAL_BROADCAST_EXTRA_LIMIT_PUBLICATIONS = "LOCAL_BROADCAST_EXTRA_LIMIT_PUBLICATIONS";
    public static final String LOCAL_BROADCAST_EXTRA_APPLICATION_BLOCKED_ERROR_MESSAGE = "LOCAL_BROADCAST_EXTRA_APPLICATION_BLOCKED_ERROR_MESSAGE";
    public static final String LOCAL_BROADCAST_EXTRA_UPDATES_BLOCKED_ERROR_MESSAGE = "LOCAL_BROADCAST_EXTRA_UPDATES_BLOCKED_ERROR_MESSAGE";

    /**
     * Built when the service instance is created, so it posts to that thread's looper rather than
     * to the worker thread running onHandleIntent.
     */
    private Handler handler = new Handler();

    /**
     * One handler per catalog id; a second intent for the same id overwrites the entry, so stop
     * and remove calls reach only the newest handler.
     */
    private HashMap<String, LibraryCatalogDownloaderServiceHandler> handlersCatalog = new HashMap<String, LibraryCatalogDownloaderServiceHandler>();

    /**
     * Drives a single catalog download and listens to it; its notification builder, manager, id
     * and last progress belong to this catalog alone.
     */
    class LibraryCatalogDownloaderServiceHandler implements Runnable, ILibraryCatalogDownloaderListener {

        private Handler m_Handler = new Handler();
        private NotificationCompat.Builder m_Builder;
        private NotificationManager m_notiManager;
        /**
         * Replaced in run by the hash of the current time when a notification is shown, so
         * downloads started at different moments use separate notification ids.
         */
        private int m_lNotificationID = 100100;
        /**
         * Last whole percentage pushed to the notification, from 0 to 100; startDownload resets it
         * to 0.
         */
        private int m_iLastProgress = 0;

        private LibraryLoadInfo libraryLoadInfo;
        private LibraryCatalog catalogToProcess;
        private BaseLibraryCatalogDownloader catalogDownloader;
        private boolean showNotifications;

        public LibraryCatalogDownloaderServiceHandler(LibraryLoadInfo _libraryLoadInfo, LibraryCatalog _catalogToProcess) {
            libraryLoadInfo = _libraryLoadInfo;
            catalogToProcess = _catalogToProcess;
        }

        @Override
        public void run() {
            // With no network, no downloader is created and catalogDownloader stays null, which
            // stopDownload checks for.
            if (NetworkUtils.isNetworkAvailable(LibraryCatalogDownloaderService.this)) {

                //La notificació només la posem si el descarregador és remot
                catalogDownloader = libraryLoadInfo.getCatalogDownloaderForCatalog(catalogToProcess);

                // When this is false, m_Builder and m_notiManager stay null, so each later use of
                // them is guarded by this flag or by a null check.
                showNotifications = catalogDownloader instanceof RemoteLibraryCatalogDownloader;
                if (showNotifications) {
                    
                    //Configurem les notificacions
                    m_notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    m_lNotificationID = new Date().hashCode();
                    m_Builder = new NotificationCompat.Builder(LibraryCatalogDownloaderService.this);
                    m_Builder.setSmallIcon(R.drawable.ic_download);
                    m_Builder.setContentTitle(catalogToProcess.getTitle()).setContentText(I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION));
                    m_notiManager.notify(m_lNotificationID, m_Builder.build());
                }

                //En teoría el library load info ya tendrá seleccionado el gestor de descarga adequado
                startDownload();
            } else {
                // Without network no download starts: the user sees the toast, and the screens
                // hear that the download ended without success.
                m_Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs through m_Handler because a Toast needs a thread with a looper.
                        Toast.makeText(getApplicationContext(), I18nUtils.getTranslatedResource(R.string.TR_NECESARIO_CONEXION_INTERNET), Toast.LENGTH_LONG).show();
                    }
                });
                sendFinishedIntentBroadcast(false);
            }
        }

        //region Download

        private void startDownload() {

            // Resetting lets a download restarted on this handler update the notification again
            // from its first percent.
            m_iLastProgress = 0;

            //////////////////////////////////////////////////
            // Asignem el listerner i arranquem la descarga //
            //////////////////////////////////////////////////

            catalogDownloader.setDownloadListener(this);

            // The listener is set before starting because LocalLibraryCatalogDownloader reads it
            // on its own thread as soon as it starts.
            catalogDownloader.startDownload();
        }

        //endregion

        //region ILibraryCatalogDownloaderListener

        @Override
        public void catalogDownloadStarted(LibraryCatalog _libraryCatalog, int _numCatalogsToDownload) {

        }

        /**
         * Count-based callbacks are ignored; only the size-based progress callbacks below produce
         * broadcasts.
         */
        @Override
        public void catalogDownloadProcessChanged(LibraryCatalog _libraryCatalog, int _numCatalogsDownloaded) {
        }

        /**
         * A finish counts as success, while an error or checksum error counts as failure. A stop
         * goes to processStopped, which sends STOPPED and leaves the notification unchanged.
         */
        @Override
        public void catalogDownloadFinished(LibraryCatalog _libraryCatalog) {
            processFinished(true);
        }

        @Override
        public void catalogDownloadError(LibraryCatalog _libraryCatalog, String errorDescription) {
            processFinished(false);
        }

        @Override
        public void catalogDownloadStopped(LibraryCatalog _libraryCatalog) {
            processStopped();
        }

        @Override
        public void catalogDownloadChecksumError(LibraryCatalog _libraryCatalog) {
            processFinished(false);
        }

        /**
         * Sent while the total size is still unknown; it carries only the catalog id.
         */
        @Override
        public void catalogDownloadProgressCalculatingSize(LibraryCatalog _libraryCatalog) {

            Intent intent = new Intent(LOCAL_BROADCAST_FILTER_NAME);
            intent.putExtra(LOCAL_BROADCAST_TYPE, LOCAL_BROADCAST_TYPE_PROGESS_CALCULATING_SIZE);
            intent.putExtra(LOCAL_BROADCAST_EXTRA_CATALOG_ID, _libraryCatalog.getCatalogId());
            LocalBroadcastManager.getInstance(LibraryCatalogDownloaderService.this).sendBroadcast(intent);
        }

        /**
         * Announces the total byte count once known, ahead of the PROGRESS_CHANGED broadcasts.
         */
        @Override
        public void catalogDownloadProgressStarted(LibraryCatalog _libraryCatalog, long _lTotalSize) {

            Intent intent = new Intent(LOCAL_BROADCAST_FILTER_NAME);
            intent.putExtra(LOCAL_BROADCAST_TYPE, LOCAL_BROADCAST_TYPE_PROGESS_STARTED);
            intent.putExtra(LOCAL_BROADCAST_EXTRA_CATALOG_ID, _libraryCatalog.getCatalogId());
            intent.putExtra(LOCAL_BROADCAST_EXTRA_TOTAL_SIZE, _lTotalSize);
            LocalBroadcastManager.getInstance(LibraryCatalogDownloaderService.this).sendBroadcast(intent);
        }

        /**
         * The percentage is rounded from a float, for example 2,500,000 of 10,000,000 bytes gives
         * 25.0 and then 25. The notification and broadcast are sent only when this exceeds
         * m_iLastProgress, which caps notification updates at about one per percent.
         */
        @Override
        public void catalogDownloadProgressChanged(LibraryCatalog _libraryCatalog, long _lDownloadedSize, long _lTotalSize) {
            //Porcentaje calculado en coma flotante
            int progress = Math.round(100.0F * _lDownloadedSize / _lTotalSize);
            if (progress > m_iLastProgress) {

                //Avisem per notificació
                if (showNotifications) {

                    // The bar is given raw byte counts as max and current, not the percentage.
                    m_Builder.setProgress((int) _lTotalSize, (int) _lDownloadedSize, false);
                    // The text shows "downloaded of total" sizes only when the application setting
                    // allows it; otherwise it shows the plain downloading message.
                    if (COInteractiveViewerApplication.getInstance().showDownloadSizes())
                        m_Builder.setContentText(String.format(I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION_D_DE_D_STRING), SizeUtils.sizeToString(_lDownloadedSize), SizeUtils.sizeToString(_lTotalSize)));
                    else
                        m_Builder.setContentText(I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION));

                    m_notiManager.notify(m_lNotificationID, m_Builder.build());
                    // m_iLastProgress only moves inside this branch, so without a notification it
                    // stays 0 and every callback above 0 percent sends a broadcast.
                    m_iLastProgress = progress;
                }

                //Avisem també a la activity que pugui estar a foreground
                Intent intent = new Intent(LOCAL_BROADCAST_FILTER_NAME);
                intent.putExtra(LOCAL_BROADCAST_TYPE, LOCAL_BROADCAST_TYPE_PROGRESS_CHANGED);
                intent.putExtra(LOCAL_BROADCAST_EXTRA_CATALOG_ID, _libraryCatalog.getCatalogId());
                intent.putExtra(LOCAL_BROADCAST_EXTRA_DOWNLOADED_SIZE, _lDownloadedSize);
                intent.putExtra(LOCAL_BROADCAST_EXTRA_TOTAL_SIZE, _lTotalSize);
                LocalBroadcastManager.getInstance(LibraryCatalogDownloaderService.this).sendBroadcast(intent);
            }
        }

        //endregion

        //region Finished

        private void processFinished(boolean success) {

            if (success) {

                //Marquem el catàleg com a descarregat
                catalogToProcess.setIsDownloaded(true);

                // This local shadows the field of the same name and is read from the catalog's own
                // library.
                LibraryLoadInfo libraryLoadInfo = catalogToProcess.getLibrary().getLibraryLoadInfo();

                // For a PDF catalog of a single-issue app with a remote path, the availability
                // check takes over. In that case this method sends no finish notification and no
                // FINISH broadcast; the outcome arrives as the check's broadcasts instead.
                if (libraryLoadInfo.getRemotePath() != null &&
                        catalogToProcess.getLibrary().isSingleIssueApp() &&
                        catalogToProcess.getCatalogType().equals(CatalogType.PDF)) {
                    LibraryCatalogDownloaderService.this.checkPDFAvailabilty(libraryLoadInfo, catalogToProcess);
                } else {
                    //Avisem per notificació
                    if (showNotifications) {
                        sendFinishedNotification();
                    }

                    //Avisem per intend
                    sendFinishedIntentBroadcast(true);
                }
            } else {


                // On failure the notification stays with the error text and its bar cleared by
                // setProgress(0, 0, false), so the user still sees the outcome if the app is
                // closed.
                if (showNotifications) {
                    //Avisem al user per si tanquem l'app
                    m_Builder.setContentText(I18nUtils.getTranslatedResource(R.string.TR_ERROR_DESCARGA)).setProgress(0, 0, false);
                    m_notiManager.notify(m_lNotificationID, m_Builder.build());
                }

                //Avisem a l'activitat per si hi es
                sendFinishedIntentBroadcast(false);

            }
        }

        /**
         * Turns the notification into a completed entry whose tap opens the viewer on the
         * downloaded catalog.
         */
        private void sendFinishedNotification() {

            //Obrim directament el visor per veurer el que s'ha descarregat
            Intent startViewerIntent = LibraryOpenUtils.getOpenCatalogIntent(LibraryCatalogDownloaderService.this, catalogToProcess, null);

            //Posem l'intent a la notificació
            m_Builder.setContentText(I18nUtils.getTranslatedResource(R.string.TR_DESCARGA_COMPLETADA)).setProgress(0, 0, false);
            // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP
            // closes activities above an existing viewer in its task.
            startViewerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // ONE_SHOT lets the pending intent fire only once, and setAutoCancel dismisses the
            // notification on that same tap. IMMUTABLE: targets from API 31 must say it.
            PendingIntent intent = PendingIntent.getActivity(LibraryCatalogDownloaderService.this, 0, startViewerIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            // With setAutoCancel, the notification is dismissed when it is tapped.
            m_Builder.setAutoCancel(true);
            m_Builder.setContentIntent(intent);
            m_notiManager.notify(m_lNotificationID, m_Builder.build());
        }

        /**
         * FINISH broadcast carrying the catalog id and a boolean result, sent for both success and
         * failure.
         */
        private void sendFinishedIntentBroadcast(boolean success) {
            Intent intent = new Intent(LOCAL_BROADCAST_FILTER_NAME);
            intent.putExtra(LOCAL_BROADCAST_TYPE, LOCAL_BROADCAST_TYPE_FINISH);
            intent.putExtra(LOCAL_BROADCAST_EXTRA_CATALOG_ID, catalogToProcess.getCatalogId());
            intent.putExtra(LOCAL_BROADCAST_EXTRA_RESULT, success);
            LocalBroadcastManager.getInstance(LibraryCatalogDownloaderService.this).sendBroadcast(intent);
        }

        //endregion

        //region Stopped

        private void processStopped() {
            // STOPPED carries only the catalog id and does not change the notification.
            Intent intent = new Intent(LOCAL_BROADCAST_FILTER_NAME);
            intent.putExtra(LOCAL_BROADCAST_TYPE, LOCAL_BROADCAST_TYPE_STOPPED);
            intent.putExtra(LOCAL_BROADCAST_EXTRA_CATALOG_ID, catalogToProcess.getCatalogId());
            LocalBroadcastManager.getInstance(LibraryCatalogDownloaderService.this).sendBroadcast(intent);
        }

        //endregion

        public void stopDownload() {
            // The notification is cancelled first, so a stopped download leaves no progress entry
            // behind. If no download was started, only this cancel runs.
            removeNotification();
            if (catalogDownloader != null) {
                catalogDownloader.stopDownload();
            }
        }

        public void removeNotification() {
            // The manager is null when no notification was shown, for a non-remote downloader or
            // when there was no network.
            if (m_notiManager != null) {
                m_notiManager.cancel(m_lNotificationID);
            }
        }
    }

    /**
     * Lets in-process clients that bind to the service reach this instance and call its
     * per-catalog methods.
     */
    public class LocalBinder extends Binder {
        public LibraryCatalogDownloaderService getService() {
            return LibraryCatalogDownloaderService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    //-----------------------------------------------------------------------------------------------------------
    // Constructores.
    //-----------------------------------------------------------------------------------------------------------

    public LibraryCatalogDownloaderService() {
        // Name given to the IntentService worker thread.
        super("RemoteLibraryCatalogDownloaderService");
    }

    //-----------------------------------------------------------------------------------------------------------
    // Métodos onOverride.
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        // Binding clients receive the local binder and, through getService, this service instance.
        return mBinder;
    }

    /**
     * Runs on the worker thread, one intent at a time, and does not wait for the download: it only
     * registers the handler and posts it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();

        LibraryLoadInfo libraryLoadInfo = extras.getParcelable(EXTRA_LIBRARY_LOAD_INFO);
        Library currentLibrary = libraryLoadInfo.getCachedLibrary();

        // When the load info has no cached library, the intent is dropped without any broadcast.
        if (currentLibrary != null) {


            LibraryCatalog catalog = currentLibrary.getCatalogWithId(extras.getString(EXTRA_CATALOG_ID));
            LibraryCatalogDownloaderServiceHandler handler = new LibraryCatalogDownloaderServiceHandler(libraryLoadInfo, catalog);
            // The handler is stored before posting, so lookups by catalog id find it as soon as
            // this method returns.
            handlersCatalog.put(catalog.getCatalogId(), handler);
            this.handler.post(handler);
            LogUtils.d("Número de elementos en el hash: " + handlersCatalog.size());
        }
    }

    /**
     * An unknown catalog id is ignored; otherwise the stored handler's notification is cancelled
     * and its downloader stopped.
     */
    public void stopDownloadForCatalog(LibraryCatalog catalog) {
        LibraryCatalogDownloaderServiceHandler handler = handlersCatalog.get(catalog.getCatalogId());
        if (handler != null) {
            handler.stopDownload();
        }
    }

    /**
     * Cancels only the notification of the catalog's handler and leaves the download running; an
     * unknown id does nothing.
     */
    public void removeNotificationForCatalog(LibraryCatalog catalog) {
        LibraryCatalogDownloaderServiceHandler handler = handlersCatalog.get(catalog.getCatalogId());
        if (handler != null) {
            handler.removeNotification();
        }
    }

    /**
     * Asks CDSManager whether the application is available and reports each outcome as a broadcast
     * keyed by library id. These broadcasts replace the FINISH broadcast for the PDF case in
     * processFinished.
     */
    public void checkPDFAvailabilty(final LibraryLoadInfo libraryLoadInfo, final LibraryCatalog catalog) {
        CDSManager cdsManager = new CDSManager(this);
        cdsManager.checkAppAvailability(libraryLoadInfo, new ICOICheckAvailabilityListener() {

            @Override
            public void applicationCompletelyBlocked(String errorMessage) {
                Intent cdsResultIntent = new Intent(LOCAL_BROADCAST_FILTER_NAME);
                cdsResultIntent.putExtra(LOCAL_BROADCAST_TYPE, LOCAL_BROADCAST_TYPE_APPLICATION_BLOCKED);
                cdsResultIntent.putExtra(LOCAL_BROADCAST_EXTRA_LIBRARY_ID, libraryLoadInfo.getLibraryId());
                cdsResultIntent.putExtra(LOCAL_BROADCAST_EXTRA_APPLICATION_BLOCKED_ERROR_MESSAGE, errorMessage);
                LocalBroadcastManager.getInstance(LibraryCatalogDownloaderService.this).sendBroadcast(cdsResultIntent);
            }

            @Override
            public void applicationUpdatesBlocked(String errorMessage) {
                Intent cdsResultIntent = new Intent(LOCAL_BROADCAST_FILTER_NAME);
                cdsResultIntent.putExtra(LOCAL_BROADCAST_TYPE, LOCAL_BROADCAST_TYPE_APPLICATION_UPDATES_BLOCKED);
                cdsResultIntent.putExtra(LOCAL_BROADCAST_EXTRA_LIBRARY_ID, libraryLoadInfo.getLibraryId());
                cdsResultIntent.putExtra(LOCAL_BROADCAST_EXTRA_UPDATES_BLOCKED_ERROR_MESSAGE, errorMessage);
                LocalBroadcastManager.getInstance(LibraryCatalogDownloaderService.this).sendBroadcast(cdsResultIntent);
            }

            @Override
            public void applicationAvailableWithLimitPublications(Integer limitPublications) {
                // Only a positive limit is broadcast: a limit of 3 sends LIMIT_PUBLICATIONS with
                // value 3, while null or 0 sends nothing.
                if (limitPublications != null && limitPublications > 0) {
                    Intent cdsResultIntent = new Intent(LOCAL_BROADCAST_FILTER_NAME);
                    cdsResultIntent.putExtra(LOCAL_BROADCAST_TYPE, LOCAL_BROADCAST_TYPE_LIMIT_PUBLICATIONS);
                    cdsResultIntent.putExtra(LOCAL_BROADCAST_EXTRA_LIBRARY_ID, libraryLoadInfo.getLibraryId());
                    cdsResultIntent.putExtra(LOCAL_BROADCAST_EXTRA_LIMIT_PUBLICATIONS, limitPublications);
                    LocalBroadcastManager.getInstance(LibraryCatalogDownloaderService.this).sendBroadcast(cdsResultIntent);
                }
            }
        });
    }
}
