/*
 * Downloads and opens the single catalog of a single-issue app. On resume, if the cached library
 * and its first direct valid catalog are already on disk, the catalog is opened at once; otherwise
 * the library downloader from the intent's LibraryLoadInfo is started. Its listener callbacks are
 * posted to the main-thread Handler and lead to startDownloadingCatalog. That method either asks
 * for an app update or binds and starts LibraryCatalogDownloaderService. The service reports
 * through local broadcasts, which drive the progress bar and, on success, open the catalog. The
 * status field, changed only through changeStatus, decides which buttons and progress views are
 * visible, and an optional AdMob banner is shown while downloading.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.ActionBarBaseActivity;
import com.zenmeren.cointeractiveviewer.downloader.DownloadCatalogStatusManager;
import com.zenmeren.cointeractiveviewer.downloader.catalog.BaseLibraryCatalogDownloader;
import com.zenmeren.cointeractiveviewer.downloader.catalog.LibraryCatalogDownloaderService;
import com.zenmeren.cointeractiveviewer.downloader.library.BaseLibraryDownloader;
import com.zenmeren.cointeractiveviewer.downloader.library.ILibraryDownloaderListener;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfoType;
import com.zenmeren.cointeractiveviewer.utils.COAppI18n;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;
import com.zenmeren.cointeractiveviewer.utils.LibraryOpenUtils;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.commons.utils.MD5Utils;
import com.zenmeren.commons.utils.SizeUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The screen has two states (see the enum at the end). The Download and Cancel buttons move it
 * between them, and onResume restarts a download whenever it is not already downloading.
 */
@SuppressLint("NewApi")
public class SingleIssueAppCatalogDownloaderActivity extends ActionBarBaseActivity {
    private TextView btnDownload;
    private TextView btnCancel;
    private TextView txtSize;
    /**
     * Intent extra key for the Parcelable LibraryLoadInfo. onCreate dereferences it at once, so a
     * launching intent without it fails in onCreate.
     */
    public static final String EXTRA_LIBRARY_LOAD_INFO = "EXTRA_LIBRARY_LOAD_INFO";
    private ImageView imgApp;
    private ProgressBar progressBar;
    /**
     * Source of both the cached library and the library downloader; it is read again on every
     * startLibraryDownload.
     */
    private LibraryLoadInfo libraryLoadInfo;
    /**
     * May be null until a cached library exists or libraryDownloadFinished replaces it with the
     * freshly downloaded one.
     */
    private Library library;
    private ViewGroup root;
    /**
     * Created during construction on the main thread, so runnables posted by the downloader
     * listener run on the UI thread.
     */
    private Handler handler = new Handler();
    private SingleIssueAppCatalogDownloaderActivityStatus status = SingleIssueAppCatalogDownloaderActivityStatus.SingleIssueAppDownloaderViewControllerStatusStopped;
    private BaseLibraryDownloader libraryDownloader;
    private BaseLibraryCatalogDownloader libraryCatalogDownloader;
    private BroadcastReceiver libraryCatalogDownloaderServiceBroadcastReceiver;
    private LinearLayout adMobAdContainerView;
    private AdView adMobView;
    /**
     * Banner size in dp, set only when both computed dimensions are positive; it stays null
     * otherwise, and SMART_BANNER is used instead.
     */
    private AdSize adMobAdSize;
    /**
     * Replaced on every non-update path of startDownloadingCatalog. Before the service connects,
     * its stop and removeNotification calls do nothing.
     */
    private CatalogDownloadServiceConnection serviceConnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_initial_download);

        //configuramos el lenguaje.
        COAppI18n.configureLanguage();

        this.hideActionBar();

        // The library may still be null here; onResume and startLibraryDownload both cope with
        // that.
        this.libraryLoadInfo = getIntent().getParcelableExtra(EXTRA_LIBRARY_LOAD_INFO);
        this.library = this.libraryLoadInfo.getCachedLibrary();

        this.root = (ViewGroup) findViewById(R.id.download_root);
        this.txtSize = (TextView) findViewById(R.id.download_size);
        this.btnCancel = (TextView) findViewById(R.id.download_cancel_button);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopDownload();
            }
        });

        this.btnDownload = (TextView) findViewById(R.id.download_download_button);

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLibraryDownload();
            }
        });


        this.progressBar = (ProgressBar) findViewById(R.id.download_progress);
        this.imgApp = (ImageView) findViewById(R.id.download_image);
        this.adMobAdContainerView = (LinearLayout) findViewById(R.id.download_ad_container_view);

        // Views are not laid out yet in onCreate, so the container size is usually zero here and
        // the screen-width fallback is taken.
        refreshAdMobSize();

        // The container stays hidden until configureAdMobBanner finds an ad unit id.
        adMobAdContainerView.setVisibility(View.GONE);

        configureDownloadCatalogBroadcastReceiver();

        // The receiver stays registered until destroy, so service broadcasts sent while paused are
        // still received.
        this.registerDownloadBroadcastReceiver();

        // refreshData styles the views before changeStatus sets their visibility, so the first
        // frame already uses the theme colours.
        refreshData();
        this.changeStatus(SingleIssueAppCatalogDownloaderActivityStatus.SingleIssueAppDownloaderViewControllerStatusStopped);

    }

    /**
     * Derives every visibility from status alone. For example, Downloading shows the progress bar
     * and Cancel and hides Download, and the size text shows only if the application allows
     * download sizes. Stopped gives the reverse.
     */
    public void refreshUI() {
        progressBar.setVisibility(
                this.status == SingleIssueAppCatalogDownloaderActivityStatus.SingleIssueAppDownloaderViewControllerStatusDownloading ? View.VISIBLE : View.INVISIBLE);

        if(COInteractiveViewerApplication.getInstance().showDownloadSizes()) {
            txtSize.setVisibility(
                    this.status == SingleIssueAppCatalogDownloaderActivityStatus.SingleIssueAppDownloaderViewControllerStatusDownloading ? View.VISIBLE : View.INVISIBLE);
        }
        else {
            txtSize.setVisibility(View.INVISIBLE);
        }

        btnDownload.setVisibility(
                this.status == SingleIssueAppCatalogDownloaderActivityStatus.SingleIssueAppDownloaderViewControllerStatusDownloading ? View.INVISIBLE : View.VISIBLE);
        btnCancel.setVisibility(
                this.status == SingleIssueAppCatalogDownloaderActivityStatus.SingleIssueAppDownloaderViewControllerStatusDownloading ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        COInteractiveViewerApplication.getInstance().setCurrentActivity(this);

        // get(0) assumes the library has at least one direct valid catalog. Both the library and
        // that catalog must be marked downloaded to skip any download.
        if (this.library!=null && this.library.isCompletelyDownloaded() && this.library.getDirectValidCatalogs().get(0).isDownloaded()) {
            //Si el catálogo ya está descargado lo abrimos directamente.
            LibraryOpenUtils.openCatalog(this, this.library.getDirectValidCatalogs().get(0), true, getIntent());

            // The service's notification for this catalog is no longer needed once the catalog is
            // opened.
            if (this.serviceConnection != null)
                this.serviceConnection.removeNotification();
        } else {
            // Runs on every resume while stopped, so after Cancel, leaving and returning starts
            // the download again without a tap.
            if (this.status!=SingleIssueAppCatalogDownloaderActivityStatus.SingleIssueAppDownloaderViewControllerStatusDownloading) {
                this.startLibraryDownload();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the application's current activity while paused lets other code tell this
        // screen is not in front.
        COInteractiveViewerApplication.getInstance().setCurrentActivity(null);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. Removing either call leaves the receiver
        // unbalanced.
        this.unregisterDownloadBroadcastReceiver();
        super.onDestroy();
    }

    private void refreshData() {
        // Builds a themed progress drawable: a half-transparent background layer and a solid
        // foreground in the theme text colour.
        LayerDrawable progress = (LayerDrawable) getResources().getDrawable(R.drawable.download_progress);

        GradientDrawable bgProgress = (GradientDrawable) getResources().getDrawable(R.drawable.download_progress_background);
        // colorWithAlpha with 0.5f gives the track half the opacity of the fill colour.
        bgProgress.setColor(COIUIUtils.colorWithAlpha(getThemeSingleIssueDownloaderTextColor(),0.5f));

        progress.setDrawableByLayerId(android.R.id.background, bgProgress);

        GradientDrawable fgProgress = (GradientDrawable) getResources().getDrawable(R.drawable.download_progress_background);
        fgProgress.setColor(getThemeSingleIssueDownloaderTextColor());

        // Clipping from the left horizontally makes the fill grow rightwards as the progress bar
        // raises the drawable level.
        ClipDrawable fgClipProgress = new ClipDrawable(fgProgress,Gravity.LEFT,ClipDrawable.HORIZONTAL);

        // The same clipped foreground is used for both the secondary and the primary progress
        // layers.
        progress.setDrawableByLayerId(android.R.id.secondaryProgress, fgClipProgress);
        progress.setDrawableByLayerId(android.R.id.progress, fgClipProgress);

        progressBar.setProgressDrawable(progress);

        // bgButton goes only to the progress bar; testButton is shared by both buttons. Both use
        // the buttons colour.
        GradientDrawable bgButton = (GradientDrawable) getResources().getDrawable(R.drawable.bg_round_button);
        bgButton.setColor(getThemeSingleIssueDownloaderButtonsColor());

        GradientDrawable testButton = (GradientDrawable) getResources().getDrawable(R.drawable.bg_round_button);
        testButton.setColor(getThemeSingleIssueDownloaderButtonsColor());

        // setBackground exists only from API 16 (Jelly Bean); older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            progressBar.setBackground(bgButton);
            btnCancel.setBackground(testButton);
            btnDownload.setBackground(testButton);
        } else {
            progressBar.setBackgroundDrawable(bgButton);
            btnCancel.setBackgroundDrawable(testButton);
            btnDownload.setBackgroundDrawable(testButton);
        }

        root.setBackgroundColor(getThemeSingleIssueDownloaderBackgroundColor());
        btnCancel.setTextColor(getThemeSingleIssueDownloaderTextColor());
        txtSize.setTextColor(getThemeSingleIssueDownloaderTextColor());

        imgApp.setImageResource(COInteractiveViewerApplication.getInstance().getSingleIssueAppDownloadIcon());
        txtSize.setText("");
        btnCancel.setText(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR));
        btnDownload.setText(I18nUtils.getTranslatedResource(R.string.TR_BIBLIOTECA_DESCARGAR));

        // A maximum of 100 matches changeScreenProgressDialogProgress, which turns a 0..1 fraction
        // into a percentage.
        progressBar.setMax(100);

    }

    /**
     * Converts the container's pixel size to whole dp. For example, 720x100 px at density 2 gives
     * 360x50 dp. A zero side falls through to the screen width and the banner height dimension.
     */
    private void refreshAdMobSize() {
        AdSize adSize = new AdSize((int) Math.floor(DimensionUtils.getDPsFromPixels(this, adMobAdContainerView.getWidth())), (int) Math.floor(DimensionUtils.getDPsFromPixels(this, adMobAdContainerView.getHeight())));

        if (adSize.getWidth() > 0 && adSize.getHeight() > 0) {
            this.adMobAdSize = adSize;
        } else {
            // Sin tamaño del contenedor: ancho de pantalla y alto de banner por defecto
            Display display = getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);

            int dpWidth = (int) Math.floor(DimensionUtils.getDPsFromPixels(this, outSize.x));

            // getDimension returns pixels, so the banner height is converted to dp like the width.
            int dpHeight = (int) Math.floor(DimensionUtils.getDPsFromPixels(this, getResources().getDimension(R.dimen.admob_banner_height)));

            adSize = new AdSize(dpWidth, dpHeight);

            // If even the fallback has a zero side, adMobAdSize keeps its previous value, which is
            // null on the first call.
            if (adSize.getWidth() > 0 && adSize.getHeight() > 0) {
                this.adMobAdSize = adSize;
            }
        }
    }

    private void startLibraryDownload() {
        // Read again because the cached library may exist now even if it did not in onCreate. The
        // banner needs it for the ad unit id.
        this.library = this.libraryLoadInfo.getCachedLibrary();

        if (this.library != null) {
            this.configureAdMobBanner();
        }

        this.changeStatus(SingleIssueAppCatalogDownloaderActivityStatus.SingleIssueAppDownloaderViewControllerStatusDownloading);

        // A fresh listener is attached on each start, and its callbacks post back through handler.
        this.libraryDownloader = this.libraryLoadInfo.getLibraryDownloader();
        this.libraryDownloader.setDownloaderListener(new LibraryDownloaderListener());
        this.libraryDownloader.startDownload(this.handler);
    }

    /**
     * Stops the library download, then any catalog downloader, then the service download. It also
     * detaches the listeners so late callbacks no longer drive this screen.
     */
    private void stopDownload() {
        this.libraryDownloader.stopDownload();

        this.changeStatus(SingleIssueAppCatalogDownloaderActivityStatus.SingleIssueAppDownloaderViewControllerStatusStopped);

        if (this.libraryDownloader != null) {
            this.libraryDownloader.setDownloaderListener(null);
            this.libraryDownloader = null;
        }


        if (this.libraryCatalogDownloader != null) {
            this.libraryCatalogDownloader.setDownloadListener(null);
            this.libraryCatalogDownloader.stopDownload();
            this.libraryCatalogDownloader = null;
        }

        // Asks the bound service to stop this catalog and drop its notification. The connection
        // itself stays bound.
        if (this.serviceConnection!=null) {
            this.serviceConnection.stop();
            this.serviceConnection.removeNotification();
        }
    }

    /**
     * The only place status changes; it always refreshes the UI so visibility never lags behind
     * the state.
     */
    private void changeStatus(SingleIssueAppCatalogDownloaderActivityStatus newStatus) {
        this.status = newStatus;
        this.refreshUI();
    }

    /**
     * The AdView is built and its ad requested only once. Later calls just show the container
     * again, or hide it when the library has no ad unit id.
     */
    private void configureAdMobBanner() {
        if (this.library.getAdMobAdUnitId() != null) {
            this.adMobAdContainerView.setVisibility(View.VISIBLE);

            if (this.adMobView == null) {
                this.adMobView = new AdView(this);
                this.adMobView.setAdListener(new AdMobAdListener(this, this.library));
                this.adMobView.setAdUnitId(this.library.getAdMobAdUnitId());
                // -1 for both sides is MATCH_PARENT, so the ad fills the container.
                this.adMobView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                this.adMobAdContainerView.addView(this.adMobView);

                // Measured again now that the container is visible, so a laid-out size can replace
                // the fallback.
                this.refreshAdMobSize();

                if (this.adMobAdSize != null) {
                    this.adMobView.setAdSize(this.adMobAdSize);
                } else {
                    this.adMobView.setAdSize(AdSize.SMART_BANNER);
                }

                AdRequest.Builder builder = new AdRequest.Builder();

                // Test device ids come as one comma-separated string, and each is trimmed. For
                // example, "A, B" adds "A" and "B".
                if (!StringUtils.isEmpty(this.library.getAdMobTestDevices())) {
                    String[] testDevices = this.library.getAdMobTestDevices().split(",");
                    for (String s : testDevices) {
                        builder.addTestDevice(s.trim());
                    }
                }


                if (COInteractiveViewerApplication.getInstance().isDemoApplication()) {
                    // En la app demo el dispositivo actual se registra como dispositivo de prueba
                    String android_id = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // The test device id is the uppercase MD5 hex of this device's ANDROID_ID.
                    String deviceId = MD5Utils.calculateMD5(android_id).toUpperCase();
                    builder.addTestDevice(deviceId.trim());
                }

                AdRequest adRequest = builder.build();

                this.adMobView.loadAd(adRequest);

            }
        } else {
            this.adMobAdContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reports banner views and clicks to the app tracker, labelled with the library's ad unit id.
     */
    public static class AdMobAdListener extends AdListener {
        private Library library;

        public AdMobAdListener(Context context, Library library) {
            this.library = library;
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        /**
         * Leaving the app from a banner is counted as a click.
         */
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

            COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("BANNER", "CLICK", getLabelForBanner());

        }

        /**
         * A loaded ad is counted as a view.
         */
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("BANNER", "VIEW", getLabelForBanner());

        }

        /**
         * With "%s", a null ad unit id is formatted as the text "null" rather than throwing.
         */
        private String getLabelForBanner() {
            return String.format("%s", this.library.getAdMobAdUnitId());
        }
    }

    /**
     * Always works on the first direct valid catalog, the same one onResume checks and the service
     * connection refers to.
     */
    protected void startDownloadingCatalog() {
        final LibraryCatalog catalog = this.library.getDirectValidCatalogs().get(0);

        // When the catalog needs a newer app, only a dialog is shown: the positive button opens
        // the library's install URL, and no download starts.
        if (catalog.updateAppNeeded()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(I18nUtils.getTranslatedResource(R.string.TR_AVISO));
            dialog.setMessage(I18nUtils.getTranslatedResource(R.string.TR_COI_APP_UPDATE_NEEDED_ISSUE_DOWNLOAD));
            dialog.setNegativeButton(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR),null);
            dialog.setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_COI_ACTUALIZAR_APP), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse(catalog.getLibrary().getInstallUrlAppVersion()));
                    startActivity(viewIntent);
                }
            });
            dialog.show();

        } else {
            // The service reads these extra keys. EXTRA_HIDE_DOWNLOAD_SIZE is the inverse of
            // showDownloadSizes.
            Intent intent = new Intent(this, LibraryCatalogDownloaderService.class);

            intent.putExtra("EXTRA_LIBRARY_LOAD_INFO", catalog.getLibrary().getLibraryLoadInfo());
            intent.putExtra("EXTRA_CATALOG_ID", catalog.getCatalogId());
            intent.putExtra("EXTRA_HIDE_DOWNLOAD_SIZE", !COInteractiveViewerApplication.getInstance().showDownloadSizes());

            serviceConnection = new CatalogDownloadServiceConnection();

            // Binding gives a handle for stop and removeNotification; startService also keeps the
            // service running on its own for the download.
            bindService(intent, serviceConnection, 1);
            startService(intent);

        }
    }

    /**
     * Holds the binder-provided service. _mService is set only in onServiceConnected, which comes
     * asynchronously after bindService.
     */
    class CatalogDownloadServiceConnection implements ServiceConnection {
        private boolean _mBound;
        private LibraryCatalogDownloaderService _mService;

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LibraryCatalogDownloaderService.LocalBinder binder = (LibraryCatalogDownloaderService.LocalBinder) service;
            _mService = binder.getService();
            _mBound = true;
        }


        public void removeNotification() {
            if (this._mService != null) {
                // Looks up the catalog through the outer activity's library field, so it targets
                // whatever library is current at call time.
                this._mService.removeNotificationForCatalog(library.getDirectValidCatalogs().get(0));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared, so unBind will not call unbindService after a
            // disconnect.
            _mBound = false;
        }

        /**
         * Exceptions from unbindService are swallowed, so a stale or double unbind does not crash.
         */
        public void unBind() {
            if (_mBound) {
                try {
                    SingleIssueAppCatalogDownloaderActivity.this.unbindService(this);
                } catch (Exception e) {
                }
            }
        }

        public void stop() {
            if (this._mService != null) {
                this._mService.stopDownloadForCatalog(library.getDirectValidCatalogs().get(0));
            }

        }
    }

    private void configureDownloadCatalogBroadcastReceiver() {
        // Handles every message the service broadcasts with the "LibraryCatalogDownloaderService"
        // action. LOCAL_BROADCAST_TYPE selects the branch, and the catalog is resolved from the id
        // extra.
        this.libraryCatalogDownloaderServiceBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                final LibraryCatalog catalog = library.getCatalogWithId(intent.getStringExtra("LOCAL_BROADCAST_EXTRA_CATALOG_ID"));
                String localBroadcastType = intent.getStringExtra("LOCAL_BROADCAST_TYPE");

                if (localBroadcastType.equals("LOCAL_BROADCAST_TYPE_PROGRESS_CHANGED")) {
                    //Progreso
                    long downloadedSize = intent.getLongExtra("LOCAL_BROADCAST_EXTRA_DOWNLOADED_SIZE", 0L);
                    long totalSize = intent.getLongExtra("LOCAL_BROADCAST_EXTRA_TOTAL_SIZE", 0L);

                    // Fraction downloaded. For example, 25 MB of 100 MB gives 0.25, which becomes
                    // a bar value of 25.
                    float progress = (float) downloadedSize / totalSize;

                    if(COInteractiveViewerApplication.getInstance().showDownloadSizes()) {
                        // The text shows the remaining bytes, totalSize minus downloadedSize,
                        // which is 75 MB in the example above.
                        String message = SizeUtils.sizeToString(totalSize-downloadedSize);
                        changeScreenProgressDialogProgress(message, progress);
                    }
                    else {
                        changeScreenProgressDialogProgress(I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION), progress);

                    }
                    // Also reports progress to the shared status manager, outside this screen's
                    // own views.
                    DownloadCatalogStatusManager.getInstance().catalogChangeProgress(catalog, downloadedSize, totalSize);

                } else

                    //Finalizacion
                    if (localBroadcastType.equals("LOCAL_BROADCAST_TYPE_FINISH")) {
                        boolean finishedOk = intent.getBooleanExtra("LOCAL_BROADCAST_EXTRA_RESULT", false);

                        if (finishedOk) {
                            // Success opens the catalog; failure records the error, shows a
                            // message and returns to Stopped.
                            manageApplicationFinishedOk(catalog);
                        } else {
                            DownloadCatalogStatusManager.getInstance().catalogDownloadFinishedWithError(catalog);
                            showErrorMessage(I18nUtils.getTranslatedResource(R.string.TR_SE_HA_PRODUCIDO_UN_ERROR_EN_LA_DESCARGA_DEL_CATALOGO_VUELVALO_A_INTENTAR));

                            changeStatus(SingleIssueAppCatalogDownloaderActivityStatus.SingleIssueAppDownloaderViewControllerStatusStopped);
                        }
                    } else if (localBroadcastType.equals("LOCAL_BROADCAST_TYPE_STOPPED")) {
                        // A stop from the service puts the screen back to Stopped, so Download
                        // shows again.
                        changeStatus(SingleIssueAppCatalogDownloaderActivityStatus.SingleIssueAppDownloaderViewControllerStatusStopped);
                    } else if (localBroadcastType.equals("LOCAL_BROADCAST_TYPE_PROGESS_STARTED")) {
                        // The start and size-calculation phases both reset the bar to 0 with the
                        // generic "downloading" text.
                        changeScreenProgressDialogProgress(I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION), 0.0f);
                    } else if (localBroadcastType.equals("LOCAL_BROADCAST_TYPE_PROGESS_CALCULATING_SIZE")) {
                        changeScreenProgressDialogProgress(I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION), 0.0f);
                    } else if (localBroadcastType.equals("LOCAL_BROADCAST_TYPE_APPLICATION_BLOCKED")) {
                        String errorMessage = intent.getStringExtra("LOCAL_BROADCAST_EXTRA_APPLICATION_BLOCKED_ERROR_MESSAGE");

                        hideProgressDialog();

                        // A blocked application closes this screen when the error dialog is
                        // confirmed. The service's own message is preferred over the default text.
                        showErrorMessage(errorMessage != null ? errorMessage : I18nUtils.getTranslatedResource(R.string.TR_APPLICATION_BLOCKED), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                    } else if (localBroadcastType.equals("LOCAL_BROADCAST_TYPE_LIMIT_PUBLICATIONS")) {
                        // Reaching the publications limit is handled the same way as a successful
                        // finish: the catalog is opened.
                        manageApplicationFinishedOk(catalog);
                    } else if (localBroadcastType.equals("LOCAL_BROADCAST_TYPE_APPLICATION_UPDATES_BLOCKED")) {
                        String errorMessage = intent.getStringExtra("LOCAL_BROADCAST_EXTRA_UPDATES_BLOCKED_ERROR_MESSAGE");

                        hideProgressDialog();

                        // Blocked updates end the same way as a blocked application, but take
                        // their message from a different extra.
                        showErrorMessage(errorMessage != null ? errorMessage : I18nUtils.getTranslatedResource(R.string.TR_APPLICATION_BLOCKED), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                    }
            }
        };
    }

    /**
     * Marks the catalog downloaded, so a later onResume opens it directly instead of downloading
     * again.
     */
    private void manageApplicationFinishedOk(LibraryCatalog catalog) {
        if (serviceConnection!=null) {
            this.serviceConnection.removeNotification();
        }

        catalog.setIsDownloaded(true);

        LibraryOpenUtils.openCatalog(SingleIssueAppCatalogDownloaderActivity.this, catalog, true, getIntent());
    }

    protected void changeScreenProgressDialogProgress(String message, float progress) {
        txtSize.setText(message);

        // Rounds the fraction to a whole percentage. For example, 0.456 becomes 46 on the 0..100
        // bar.
        this.progressBar.setProgress(Math.round(progress*100));

    }

    private void registerDownloadBroadcastReceiver() {
        // Matches the action the service broadcasts with; the paired unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.libraryCatalogDownloaderServiceBroadcastReceiver,
                new IntentFilter("LibraryCatalogDownloaderService"));
    }

    private void unregisterDownloadBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.libraryCatalogDownloaderServiceBroadcastReceiver);
    }

    @Override
    public Library getCurrentLibrary() {
        return this.library;
    }

    /**
     * Each callback may arrive off the main thread, so every UI action is posted to handler. Most
     * paths end in startDownloadingCatalog.
     */
    class LibraryDownloaderListener implements ILibraryDownloaderListener {

        private boolean retryLoadItems;

        @Override
        public void libraryNewInfoFound(final Library newLibrary) {
            handler.post(new Runnable() {
                public void run() {
                    // Exceptions from showing the dialog are swallowed so the resource download
                    // below still starts.
                    try {
                        showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_ACTUALIZANDO_INFORMACION));
                    } catch (Exception e) {
                    }

                    // New library info triggers a second step, downloading its resources; that
                    // step later reports finished, error or stopped.
                    libraryDownloader.startDownloadLibraryResources(newLibrary);
                }
            });
        }

        @Override
        public void libraryAppUpdateNeeded(final Library newLibrary) {
            handler.post(new Runnable() {
                public void run() {

                    // The update prompt appears at most once per library, tracked by updateAsked.
                    // This callback does not move on to the catalog download itself.
                    if (!newLibrary.updateAsked()) {
                        newLibrary.markUpdateAskedIfCachedInfo();

                        AlertDialog.Builder dialog = new AlertDialog.Builder(SingleIssueAppCatalogDownloaderActivity.this);
                        dialog.setTitle(I18nUtils.getTranslatedResource(R.string.TR_AVISO));
                        dialog.setMessage(I18nUtils.getTranslatedResource(R.string.TR_COI_APP_UPDATE_NEEDED_LIBRARY));
                        dialog.setNegativeButton(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR), null);
                        dialog.setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_COI_ACTUALIZAR_APP), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Intent viewIntent =
                                        new Intent("android.intent.action.VIEW",
                                                Uri.parse(newLibrary.getInstallUrlAppVersion()));
                                startActivity(viewIntent);
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }

        @Override
        public void libraryNoNewInfoFound() {
            if (this.retryLoadItems) {
                this.retryLoadItems = false;
            }
            // Nothing new to fetch, so the catalog download begins straight away.
            handler.post(new Runnable() {
                public void run() {
                    hideProgressDialog();

                    startDownloadingCatalog();
                }
            });
        }

        @Override
        public void libraryErrorRetrievingNewInfo() {
            handler.post(new Runnable() {
                public void run() {
                    hideProgressDialog();

                    // Falls back to the catalog download if a complete cached library or a bundled
                    // initial library XML exists; otherwise it shows an error telling the user to
                    // leave.
                    if (
                            ((library != null) && library.isCompletelyDownloaded()) ||
                                    (libraryLoadInfo.getInitialLibraryXML() != null)
                            ) {
                        startDownloadingCatalog();

                    } else {
                        showErrorMessage(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_AL_DESCARGAR_EL_CATALOGO_POR_FAVOR_SALGA_DE_LA_APLICACION));
                    }
                }
            });
        }

        @Override
        public void libraryDownloadStarted(final int numItemsToDownload) {
            if (libraryLoadInfo.getType().equals(LibraryLoadInfoType.FILE_SHARING)
                    || libraryLoadInfo.getType().equals(LibraryLoadInfoType.LOCAL_CDS)
                    ) {
                handler.post(new Runnable() {
                    public void run() {
                    }
                });
            }
        }

        @Override
        public void libraryDownloadProcessChanged(final int numItemsDownloaded) {
            if (libraryLoadInfo.getType().equals(LibraryLoadInfoType.FILE_SHARING)
                    || libraryLoadInfo.getType().equals(LibraryLoadInfoType.LOCAL_CDS)
                    ) {
                handler.post(new Runnable() {
                    public void run() {
                    }
                });
            }
        }

        @Override
        public void libraryDownloadProgressStarted(final long totalSize) {
            // As written, this runs for every load type except FILE_SHARING, because LOCAL_CDS
            // already passes the first test.
            if (!libraryLoadInfo.getType().equals(LibraryLoadInfoType.FILE_SHARING)
                    || libraryLoadInfo.getType().equals(LibraryLoadInfoType.LOCAL_CDS)
                    ) {
                handler.post(new Runnable() {
                    public void run() {
                        String title = I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION);
                        String message = "";
                        // The raw number format is cleared both before and after
                        // showProgressDialog, so whichever dialog getCurrentDialog returns shows
                        // only the bar. The dialog also cannot be dismissed by the user.
                        getCurrentDialog().setProgressNumberFormat("");

                        try {
                            showProgressDialog(title, message, 0.0f);
                        } catch (Exception e) {
                        }

                        getCurrentDialog().setProgressNumberFormat("");
                        getCurrentDialog().setCancelable(false);
                    }
                });
            }
        }

        @Override
        public void libraryDownloadProgressChanged(final long downloadedSize, final long totalSize) {
            if (!libraryLoadInfo.getType().equals(LibraryLoadInfoType.FILE_SHARING)
                    || libraryLoadInfo.getType().equals(LibraryLoadInfoType.LOCAL_CDS)
                    ) {

                handler.post(new Runnable() {
                    public void run() {
                        String title = I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION);
                        // With sizes enabled, the message fills the translated pattern with
                        // downloaded and total sizes; otherwise it shows only the generic text.
                        String message = COInteractiveViewerApplication.getInstance().showDownloadSizes() ? String.format(I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION_D_DE_D_STRING), SizeUtils.sizeToString(downloadedSize), SizeUtils.sizeToString(totalSize)) : I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION);
                        getCurrentDialog().setProgressNumberFormat("");
                        // Passes the 0..1 fraction, for example 512 KB of 2048 KB gives 0.25.
                        changeProgressDialogProgress(title, message, (float) downloadedSize / totalSize);
                        getCurrentDialog().setProgressNumberFormat("");
                        getCurrentDialog().setCancelable(false);
                    }
                });
            }
        }

        @Override
        public void libraryDownloadFinished(final Library newLibrary) {
            handler.post(new Runnable() {
                public void run() {
                    hideProgressDialog();

                    // The freshly downloaded library replaces the field and is marked complete
                    // before the catalog download, which reads its first catalog.
                    library = newLibrary;
                    library.setIsCompletelyDownloaded(true);

                    startDownloadingCatalog();
                }
            });
        }

        @Override
        public void libraryDownloadError(String message) {

            handler.post(new Runnable() {
                public void run() {
                    hideProgressDialog();

                    // Uses the same fallback as libraryErrorRetrievingNewInfo: a complete cached
                    // library or an initial XML still allows the catalog download.
                    if (((library != null) && library.isCompletelyDownloaded()) ||
                            (libraryLoadInfo.getInitialLibraryXML() != null)
                            ) {
                        startDownloadingCatalog();

                    } else {
                        showErrorMessage(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_AL_DESCARGAR_EL_CATALOGO_POR_FAVOR_SALGA_DE_LA_APLICACION));
                    }
                }
            });

        }

        @Override
        public void libraryDownloadStopped() {
            handler.post(new Runnable() {
                public void run() {
                    hideProgressDialog();
                    // Only refreshes the views; the status is left as it is, and changes come from
                    // stopDownload or the service broadcasts.
                    refreshUI();
                }
            });

        }
    }

    /**
     * Stopped shows the Download button; Downloading shows Cancel, the progress bar and, if
     * allowed, the size text.
     */
    enum SingleIssueAppCatalogDownloaderActivityStatus {
        SingleIssueAppDownloaderViewControllerStatusStopped,
        SingleIssueAppDownloaderViewControllerStatusDownloading
    }

}
