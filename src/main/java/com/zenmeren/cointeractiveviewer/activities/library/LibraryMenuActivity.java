/*
 * Shows one library's catalogs as a grid with a banner header and an optional ad strip, and drives
 * opening, downloading, buying and menu actions for them. onCreate takes a LibraryLoadInfo from
 * the intent or builds one from the application extras, attaches the library downloader listener
 * and loads any cached library. setCurrentLibraryAndManageCDS optionally filters the library
 * through the CDS valid-publication list and then calls doSetCurrentLibrary, which resets the
 * folder stack, loads store products and rebuilds the UI. onResume registers the broadcast
 * receivers that onPause removes, and starts the library download unless a CDS request is still
 * running. Catalog downloads run in LibraryCatalogDownloaderService; its local broadcasts update
 * the grid adapter and the shared catalogsDownloading list. Callbacks from downloaders, CDS,
 * payments and threads post to the activity's handler before they touch views.
 */
package com.zenmeren.cointeractiveviewer.activities.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.zenmeren.codroidbilling.util.IabHelper;
import com.zenmeren.codroidbilling.util.IabResult;
import com.zenmeren.codroidbilling.util.Purchase;
import com.zenmeren.cointeractiveviewer.COInteractiveConstants;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplicationCache;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.ActionBarBaseActivity;
import com.zenmeren.cointeractiveviewer.activities.DefaultDeviceCommandActivityBroadcastReceiverListener;
import com.zenmeren.cointeractiveviewer.activities.DeviceCommandActivityBroadcastReceiverHelper;
import com.zenmeren.cointeractiveviewer.activities.ISearchListener;
import com.zenmeren.cointeractiveviewer.activities.downloads.DownloadsListActivity;
import com.zenmeren.cointeractiveviewer.activities.help.HelpActivity;
import com.zenmeren.cointeractiveviewer.activities.library.adapter.CategoryListAdapter;
import com.zenmeren.cointeractiveviewer.activities.library.adapter.LibraryBannersAdapter;
import com.zenmeren.cointeractiveviewer.activities.subscriptions.ISubscriptionsFragmentListener;
import com.zenmeren.cointeractiveviewer.cds.CDSManager;
import com.zenmeren.cointeractiveviewer.cds.webservice.validapplicationpublications.CDSValidApplicationPublicationInfo;
import com.zenmeren.cointeractiveviewer.cds.webservice.validapplicationpublications.ICDSValidApplicationPublicationsListener;
import com.zenmeren.cointeractiveviewer.customviews.HeaderGridView2;
import com.zenmeren.cointeractiveviewer.downloader.DownloadCatalogStatusManager;
import com.zenmeren.cointeractiveviewer.downloader.catalog.LibraryCatalogDownloaderService;
import com.zenmeren.cointeractiveviewer.downloader.folder.IIntelligentFolderManagerListener;
import com.zenmeren.cointeractiveviewer.downloader.folder.IntelligentFolderManager;
import com.zenmeren.cointeractiveviewer.downloader.library.BaseLibraryDownloader;
import com.zenmeren.cointeractiveviewer.downloader.library.ILibraryDownloaderListener;
import com.zenmeren.cointeractiveviewer.menu.MenuManagerFragment;
import com.zenmeren.cointeractiveviewer.menu.adapters.MenuTextManagerAdapter;
import com.zenmeren.cointeractiveviewer.menu.listeners.IOnListItemSelected;
import com.zenmeren.cointeractiveviewer.model.Size;
import com.zenmeren.cointeractiveviewer.model.library.CatalogType;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryBanner;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfoType;
import com.zenmeren.cointeractiveviewer.model.library.LibrarySubscription;
import com.zenmeren.cointeractiveviewer.notifications.ActivitiyNotificationBroadcastMessageReceiver;
import com.zenmeren.cointeractiveviewer.payment.COIPaymentManager;
import com.zenmeren.cointeractiveviewer.payment.ILibraryCatalogPurchaseListener;
import com.zenmeren.cointeractiveviewer.payment.ILibrarySubscriptionPurchaseListener;
import com.zenmeren.cointeractiveviewer.payment.IUpdateLibraryProductPaymentListener;
import com.zenmeren.cointeractiveviewer.payment.NonConsumableProduct;
import com.zenmeren.cointeractiveviewer.payment.SubscriptionProduct;
import com.zenmeren.cointeractiveviewer.utils.COAppI18n;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;
import com.zenmeren.cointeractiveviewer.utils.COInteractiveSizeUtils;
import com.zenmeren.cointeractiveviewer.utils.GenericUtils;
import com.zenmeren.cointeractiveviewer.utils.LibraryOpenUtils;
import com.zenmeren.cointeractiveviewer.webservice.checkavailability.ICOICheckAvailabilityListener;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.commons.utils.MD5Utils;
import com.zenmeren.commons.utils.SizeUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.genericviewflow.CircleFlowIndicator;
import com.zenmeren.genericviewflow.ViewFlow;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Activity que muestra el listado de catalogos de una libreria
 */
public class LibraryMenuActivity extends ActionBarBaseActivity implements IOnListItemSelected {

    /**
     * Request code for the QR scanner started by scanQR. onActivityResult compares against it
     * before it reads the "SCAN_RESULT" extra.
     */
    private static final int REQUEST_CODE_SCAN_QR = 101;
    /**
     * Key of the Parcelable LibraryLoadInfo extra. When it is absent, onCreate builds the load
     * info from the application extras. The same key is reused when the downloads list and help
     * screens are launched, so they get the same load info.
     */
    public static final String EXTRA_LIBRARY_LOAD_INFO = "EXTRA_LIBRARY_LOAD_INFO";
    /**
     * Each boolean extra is read once in onCreate and defaults to false. The values are copied
     * into the MenuTextManagerAdapter, which decides whether the settings item is visible, and
     * into the MenuManagerFragment, which lists the entries.
     */
    public static final String EXTRA_DISABLE_LOGIN = "EXTRA_DISABLE_LOGIN";
    public static final String EXTRA_DISABLE_LOGOUT = "EXTRA_DISABLE_LOGOUT";
    /**
     * When true, doLogout finishes the activity instead of resetting the CDS state and reloading
     * the library.
     */
    public static final String EXTRA_DISMISS_AFTER_LOGOUT = "EXTRA_DISMISS_AFTER_LOGOUT";

    public static final String EXTRA_DISABLE_CHANGE_LANGUAGE = "EXTRA_DISABLE_CHANGE_LANGUAGE";
    /**
     * OR'ed with the library's own isShowQRButton flag, so either source can add the scan entry to
     * the menu.
     */
    public static final String EXTRA_ENABLE_QR_IN_MENU = "EXTRA_ENABLE_QR_IN_MENU";
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper. Every
     * downloader, CDS, payment and thread callback posts through it before touching views, and it
     * also schedules the banner rotation runnable.
     */
    private Handler handler = new Handler();
    /*
     * Info de carga de la libreria, necesario para poder cargar los recursos en caso de rotacion de pantalla
     * por ejemplo
     */
    private LibraryLoadInfo libraryLoadInfo;
    /*
     * Libreria con la que funciona la aplicacion
     */
    private Library library;
    /*
     * Elemento de la vista de grid
     */
    private HeaderGridView2 gridView;
    /**
     * Catalogo que debe ser abierto automaticamente cuando finalice su descarga
     */
    private LibraryCatalog catalogToAutoOpen;
    /*
     * Gestor de descargas de la libreria
     */
    private BaseLibraryDownloader libraryDownloader;
    /*
     * Listener del LibraryDownloader
     */
    private LibraryDetailActivityLibraryDownloaderListener libraryDetailActivityLibraryDownloaderListener;
    /*
     * Intelligent folder manager en caso de aperturas de carpetas con recursos especiales
     */
    private IntelligentFolderManager intelligentFolderManager;


    /*
        Elementos para la gestion de pagos
     */
    private COIPaymentManager paymentManager;
    /**
     * Created lazily by its getter and reused afterwards, so the adapter and the banner listener
     * share one instance.
     */
    private LibraryCatalogListListener libraryCatalogListListener;
    /**
     * Created lazily by getSubscriptionsListListener and then reused.
     */
    private SubscriptionsListListener subscriptionsListListener;

    /**
     * Created and registered in onResume only when the sync server is alive. onPause unregisters
     * it only when it is non-null.
     */
    private BroadcastReceiver syncManagerBroadcastReceiver;

    /**
     * Built once by its getter. This matters because onPause must unregister the same instance
     * that onResume registered, and a fresh receiver would not match the registered one.
     */
    private BroadcastReceiver libraryCatalogDownloaderServiceBroadcastReceiver;

    /**
     * Registered and unregistered only while notifications are enabled in the application.
     */
    private ActivitiyNotificationBroadcastMessageReceiver notificationMessageReceiver;

    /**
     * Registers for device commands in onResume and unregisters in onPause. The events are routed
     * to DeviceCommandActivityBroadcastReceiverHelperListener.
     */
    private DeviceCommandActivityBroadcastReceiverHelper deviceCommandActivityBroadcastReceiverHelper;

    /**
     * Keyed by catalog id, so a second download of the same catalog replaces the earlier
     * connection. Entries are removed only in removeCatalogFromCurrentDownloads, and onStop
     * unbinds every entry without removing it.
     */
    private HashMap<String, CatalogDownloadServiceConnection> catalogDownloaderServices =
            new HashMap<String, CatalogDownloadServiceConnection>();

    /**
     * The grid adapter reads this same list object through
     * LibraryCatalogListListener.getCatalogsDownloading, so adds and removes here change the
     * progress state it draws. Removal relies on LibraryCatalog equality.
     */
    private ArrayList<LibraryCatalog> catalogsDownloading = new ArrayList<LibraryCatalog>();

    /**
     * Becomes true after the first successful CDS retrieval. While it is false, the CDS progress
     * dialog is shown and a cancelled login finishes the activity. doLogout resets it to false.
     */
    private boolean validPublicationApplicationIdsRetrieved = false;
    /**
     * True while a CDS request is in flight. onResume skips updateLibrary in that state because
     * the CDS success path starts the update itself.
     */
    private boolean retrievingCDSInfo;

    /**
     * Prevents loadStoreProducts from starting a second product update while one is running. It is
     * cleared by either update callback or by an exception.
     */
    private boolean loadingStoreProducts = false;

    private boolean disableLogin = false;
    private boolean disableLogout = false;
    private boolean dismissAfterLogout = false;
    private boolean disableChangeLanguage = false;
    private boolean enableQRInMenu = false;

    /**
     * Created once, the first time configureAdMobBanner finds an ad unit id. Later calls only
     * toggle the container's visibility.
     */
    private AdView adMobView;
    /**
     * Last size with both dimensions positive from refreshAdMobSize. It stays null until the
     * container or the grid has been measured.
     */
    private AdSize adMobAdSize;
    private LinearLayout adMobAdContainerView;

    /**
     * One-shot grid position that refreshData scrolls to after the next update and then clears. It
     * holds the catalog index plus one, as set in openParentCatalogOfCatalogAndScrollToCatalog.
     */
    private Integer scrollToPositionNextUpdate = null;

    /**
     * Pending actions stored when a catalog needs login. The CDS success callback performs them,
     * with open taking precedence over download; the error and cancel callbacks drop them.
     */
    private LibraryCatalog libraryCatalogToOpenAfterLogin;
    private LibraryCatalog libraryCatalogToDownloadAfterLogin;
    /**
     * Auto-open flag that belongs with libraryCatalogToDownloadAfterLogin and is passed on to
     * doDownloadCatalog once login succeeds.
     */
    private boolean libraryCatalogAutoOpenWhenDownloadedAfterLogin;

    /*
    Menu settings
     */
    private MenuItem settingsMenuItem;

    // Banners
    private View bannerViewFlowContainer;
    /**
     * Pager inside the grid header. refreshLibraryHeader fills it with the banners for the current
     * orientation.
     */
    private ViewFlow bannerViewFlow;
    /**
     * Dot indicator. It is attached and visible only when there is more than one banner.
     */
    private CircleFlowIndicator bannerViewFlowIndicator;
    /**
     * Created on the first header refresh and reused after that, with its banner list and size
     * replaced each time.
     */
    private LibraryBannersAdapter libraryBannersAdapter;
    /**
     * Banners currently shown. It is rebuilt from the library on every header refresh, and the
     * rotation runnable uses its size for wrapping.
     */
    private ArrayList<LibraryBanner> currentBanners;
    /**
     * Advances the banner pager by one and wraps around. For example, with 3 banners and position
     * 2 selected, (2 + 1) % 3 gives 0. It reposts itself, so it runs until removed. It is only
     * scheduled when more than one banner exists, so the modulus is never zero.
     */
    private Runnable updateBanner = new Runnable() {

        @Override
        public void run() {
            int idx = bannerViewFlow.getSelectedItemPosition();
            idx = (idx + 1) % currentBanners.size();
            bannerViewFlow.setSelection(idx);
            // The library's banner interval is in seconds and is turned into milliseconds here, so
            // an interval of 5 reposts after 5000 ms.
            handler.postDelayed(updateBanner, library.getBannerInterval() * 1000);
        }
    };

    /**
     * Sets up the window, views, listeners and banner header, then tries to show a cached library.
     * Network loading waits for onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Android requires window features to be requested before any content is added. That is
        // why this line runs before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_list);


        // Parametros de la actividad
        libraryLoadInfo = getIntent().getParcelableExtra(EXTRA_LIBRARY_LOAD_INFO);

        // With no load-info extra, the activity has been started as the application's entry point,
        // so the load info comes from the application extras.
        if (libraryLoadInfo == null) {
            cofigureStartFromApplication();
        }
        // All five flags default to false when their extras are missing.
        disableLogin = getIntent().getBooleanExtra(EXTRA_DISABLE_LOGIN, false);
        disableLogout = getIntent().getBooleanExtra(EXTRA_DISABLE_LOGOUT, false);
        dismissAfterLogout = getIntent().getBooleanExtra(EXTRA_DISMISS_AFTER_LOGOUT, false);
        disableChangeLanguage = getIntent().getBooleanExtra(EXTRA_DISABLE_CHANGE_LANGUAGE, false);
        enableQRInMenu = getIntent().getBooleanExtra(EXTRA_ENABLE_QR_IN_MENU, false);

        // The listener is attached before any download can start in onResume, so every downloader
        // event reaches this activity.
        libraryDetailActivityLibraryDownloaderListener = new LibraryDetailActivityLibraryDownloaderListener();
        libraryDownloader = libraryLoadInfo.getLibraryDownloader();
        // The downloader belongs to the load info. Setting the listener here routes its events to
        // this activity instance.
        libraryDownloader.setDownloaderListener(libraryDetailActivityLibraryDownloaderListener);

        // Hands the launching intent to the application so it can handle a notification that
        // opened this screen.
        COInteractiveViewerApplication.getInstance().manageNotificationInOnCreate(this, getIntent());

        notificationMessageReceiver = new ActivitiyNotificationBroadcastMessageReceiver(this, new Handler());

        deviceCommandActivityBroadcastReceiverHelper = new DeviceCommandActivityBroadcastReceiverHelper(this,
                new DeviceCommandActivityBroadcastReceiverHelperListener(LibraryMenuActivity.this));

        // The grid wraps its adapter to add a header, so the code elsewhere reads catalogs through
        // getOriginalAdapter.
        gridView = (HeaderGridView2) findViewById(R.id.category_list_gridview);

        // Clicks are resolved against the unwrapped adapter. A null adapter or a null item is
        // ignored, and any other item goes through the login-aware openLibraryCatalog.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListAdapter adapter = gridView.getOriginalAdapter();
                if (adapter != null) {
                    LibraryCatalog libraryCatalog = (LibraryCatalog) adapter.getItem(position);
                    if (libraryCatalog != null) {
                        openLibraryCatalog(libraryCatalog);
                    }
                }
            }
        });

        // Creamos el admob
        adMobAdContainerView = (LinearLayout) findViewById(R.id.category_list_ad_container_view);
        // Views are not laid out yet in onCreate, so their sizes read as 0. refreshAdMobSize then
        // keeps the previous null size, and onResume measures again later.
        refreshAdMobSize();
        // Stays hidden until configureAdMobBanner finds an ad unit id for the library.
        adMobAdContainerView.setVisibility(View.GONE);

        // Submitting and typing both re-filter with the full current text. Closing the search view
        // restores the unfiltered catalogs.
        configureSearchView(new ISearchListener() {
            @Override
            public void onSearchViewClosed() {
                cancelSearch();
            }

            @Override
            public void onSearchViewSubmit(String text) {
                performSearch(text);
            }

            @Override
            public void onSearchViewTextChanged(String text) {
                performSearch(text);
            }
        });

        // Must run before the library is loaded, because refreshLibraryHeader writes to the banner
        // views that are looked up here.
        configureBannerView();

        // Load la libreria ahora
        loadLibraryFromLibraryLoadInfo();

    }

    /**
     * Crea la info de carga de la libreria a partir de los extras de la aplicacion
     */
    private void cofigureStartFromApplication() {
        // When no library is cached but an initial XML package is bundled, it is processed right
        // away, so loadLibraryFromLibraryLoadInfo can read it from the cache. A
        // NameNotFoundException is only printed.
        try {
            libraryLoadInfo = LibraryLoadInfo.createFromApplicationExtras(this);

            if (!libraryLoadInfo.hasCachedLibrary() && libraryLoadInfo.getInitialLibraryXML() != null) {
                libraryLoadInfo.processInitialLibraryPackage(this);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the Up button only in the LIBRARY launch mode and only when the folder stack holds at
     * least one catalog. A null library means no Up button.
     */
    @Override
    public void configureActionBarAppearance() {
        super.configureActionBarAppearance();
        String launchMode = COInteractiveViewerApplication.getInstance().getLaunchMode();
        if ("LIBRARY".equals(launchMode)) {
            setUpButton((library != null && library.getCatalogStackSize() > 0));
        }
    }

    /**
     * Setups the bannerview if needed
     */
    private void configureBannerView() {
        // The header is inflated with the root view only to get layout parameters (attach is
        // false) and is then added to the grid as a header. The indicator stays hidden until more
        // than one banner exists.
        final LayoutInflater inflater = LayoutInflater.from(this);
        final ViewGroup root = (ViewGroup) findViewById(R.id.category_list_root);
        final View headerGridView = inflater.inflate(R.layout.fragment_list_catalogs_library_grid_header, root, false);
        gridView.addHeaderView(headerGridView);

        bannerViewFlowContainer = headerGridView.findViewById(
                R.id.fragment_list_catalogs_library_menu_banner_viewflow);
        bannerViewFlow = (ViewFlow) headerGridView.findViewById(R.id.coi_common_viewflow);
        bannerViewFlowIndicator = (CircleFlowIndicator) headerGridView.findViewById(R.id.coi_common_viewflow_indicator);
        bannerViewFlowIndicator.setVisibility(View.GONE);
    }

    /**
     * Intenta cargar la libreria indicada si esta en cache o si se establecio el XML inicial
     */
    private void loadLibraryFromLibraryLoadInfo() {
        // Uses the cached library first, and otherwise processes the bundled XML and reads the
        // cache again. If neither gives a library, library stays null until the downloader started
        // in onResume delivers one to libraryDownloadFinished. Both paths use the default CDS
        // user.
        Library aLibrary = libraryLoadInfo.getCachedLibrary();
        if (aLibrary != null) {
            setCurrentLibraryAndManageCDS(aLibrary, true);
        } else if (libraryLoadInfo.getInitialLibraryXML() != null) {
            if (libraryLoadInfo.processInitialLibraryPackage(this)) {
                aLibrary = libraryLoadInfo.getCachedLibrary();
                if (aLibrary != null) {
                    setCurrentLibraryAndManageCDS(aLibrary, true);
                }
            }
        }
    }

    /**
     * Unbinds every catalog download connection but keeps the map entries. Services that were also
     * started with startService are not stopped by unbinding.
     */
    @Override
    public void onStop() {
        super.onStop();
        for (CatalogDownloadServiceConnection serviceConnection : catalogDownloaderServices.values()) {
            serviceConnection.unBind();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a pending banner rotation so the runnable does not run against destroyed views.
        handler.removeCallbacks(updateBanner);
        super.onDestroy();
    }

    /**
     * Builds and registers a new receiver on each call. onResume calls it while the sync server is
     * alive, and onPause unregisters the current instance.
     */
    private void configureSyncManagerListener() {
        syncManagerBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String libraryId = intent.getStringExtra("LIBRARY_ID");

                // Only updates for the library on screen are shown; other library ids are ignored.
                // Before any library is loaded, the one this screen loads is the one on screen.
                if (libraryId != null && libraryId.equals(library != null ? library.getLibraryId() : libraryLoadInfo.getLibraryId())) {
                    // La libreria actual se ha actualizado
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Mostramos un aviso
                            showInfoMessage(I18nUtils.getTranslatedResource(R.string.TR_CURRENT_LIBRARY_UPDATED));

                            // Actualizamos la libreria
                            updateLibrary();
                        }
                    });
                }
            }
        };

        // Uses the local broadcast manager, so only broadcasts sent inside the application with
        // this action arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncManagerBroadcastReceiver,
                new IntentFilter("NOTIFICATION_SYNC_SERVER_LIBRARY_UPDATED_LIBRARY_ID"));
    }

    private void unconfigureSyncManagerListener() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncManagerBroadcastReceiver);
    }

    /**
     * Runs the CDS flow again with useDefaultUser false. On success the CDS callback carries out
     * any catalog stored in the after-login fields.
     */
    protected void doLogin() {
        // Intentamos cargar la libreria sin usar el usuario por defecto
        setCurrentLibraryAndManageCDS(library, false);
    }

    /**
     * Clears the cached username and password for this library id, which makes later login-gated
     * actions call doLogin again.
     */
    protected void doLogout() {

        COInteractiveViewerApplicationCache.getInstance().setCurrentUsernameForLibraryId(null,
                libraryLoadInfo.getLibraryId());
        COInteractiveViewerApplicationCache.getInstance().setCurrentPasswordForLibraryId(null,
                libraryLoadInfo.getLibraryId());

        // Otherwise the valid-publication infos and the retrieved flag are reset. The reload then
        // shows the CDS progress dialog again, and a cancelled login finishes the activity as it
        // does the first time.
        if (dismissAfterLogout) {
            finish();
        } else {

            // Reseteamos la info de publicaciones
            library.setValidApplicationPublicationInfos(null);
            validPublicationApplicationIdsRetrieved = false;
            setCurrentLibraryAndManageCDS(library, true);
        }
    }

    /**
     * Starts the ZXing capture screen in QR mode with an empty instructions message. The scanned
     * text comes back in onActivityResult under REQUEST_CODE_SCAN_QR.
     */
    protected void scanQR() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");

        intent.putExtra("INSTRUCTIONS_MESSAGE", "");
        startActivityForResult(intent, REQUEST_CODE_SCAN_QR);
    }

    /**
     * Everything registered here has a matching step in onPause. The UI is only refreshed when a
     * library exists, and updateLibrary is skipped while CDS info is still being retrieved.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Para que pueda encontrar la activity actual en reactivaciones por notificaciones
        COInteractiveViewerApplication.getInstance().setCurrentActivity(this);

        // Measured again here because by now the container may have a size. configureAdMobBanner
        // reads the stored size when it creates the ad view.
        refreshAdMobSize();

        COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackScreen("PUBLICATION_INDEX");

        // Añadimos el manager de la descarga de catalogos
        registerDownloadBroadcastReceiver();

        // Notificaciones
        if (COInteractiveViewerApplication.getInstance().areEnabledNotifications()) {
            registerNotificationReceiver();
        }

        deviceCommandActivityBroadcastReceiverHelper.registerForDeviceCommands();

        // Miramos si tenemos que configurar el listener del SyncServer
        if (COInteractiveViewerApplication.getInstance().getSyncServer().isAlive()) {
            configureSyncManagerListener();
        }

        // Orientation, background, ad and grid are applied again on every resume, and the viewer
        // status is told that the library menu is showing.
        if (library != null) {

            // Customizamos la interfaz en base a lo necesario
            customizeUIWithLibraryInfo();

            // refrescamos la UI
            refreshLibraryUI(false);

            // Metemos en el status actual que estoy en la biblioteca
            COInteractiveViewerApplication.getInstance().getCurrentViewerStatus().setOnLibraryMenu(library);
        }

        // Checkeamos si la aplicacion esta disponible si lo necesitamos
        checkAvailabilityIfNeeded();

        // Empezamos a descargar la libreria, solo si no estamos recuperando info del cds
        if (!retrievingCDSInfo) {
            updateLibrary();
        }

        // Reuses the existing adapter. The call does nothing while library is null.
        refreshData(false);
    }

    /**
     * The single item stays hidden until refreshSettingsMenuItem finds a library with at least one
     * menu entry.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_one_item, menu);

        // Settings menu
        settingsMenuItem = menu.findItem(R.id.action_single);
        refreshSettingsMenuItem();

        return true;
    }

    /**
     * Does nothing before the menu is created. With no library, the item is hidden. Otherwise the
     * icon is tinted, and the item is shown only if the kiosk menu built with the same flags as
     * the fragment has at least one entry.
     */
    private void refreshSettingsMenuItem() {
        if (settingsMenuItem != null) {

            if (library == null) {
                settingsMenuItem.setVisible(false);
            } else {
                Bitmap filterBitmap = GenericUtils.changeResourceColor(this, R.drawable.ic_action_more,
                        getThemeToolbarTintSecondaryColor());
                settingsMenuItem.setIcon(new BitmapDrawable(getResources(), filterBitmap));
                MenuTextManagerAdapter menuTextManagerAdapter = new MenuTextManagerAdapter(this, library);
                menuTextManagerAdapter.setDisableLogin(disableLogin);
                menuTextManagerAdapter.setDisableLogout(disableLogout);
                menuTextManagerAdapter.setDisableChangeLanguage(disableChangeLanguage);
                // Si tiene este extra a true o si la libreria tiene el menú scanQR activado
                menuTextManagerAdapter.setEnableQRInMenu(enableQRInMenu || library.isShowQRButton());

                settingsMenuItem.setVisible(
                        menuTextManagerAdapter.getMenuItemsForMenuType("MENU_TYPE_QUIOSCO").size() > 0);
            }
        }
    }

    /**
     * Closes the search view, then recomputes the banner header, because refreshLibraryHeader
     * picks the horizontal or vertical banners by orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isSearchViewShowed()) {
            hideSearchView();
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }

        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
        if (library != null) {
            // Refrescamos el grid
            refreshLibraryHeader();
        }

    }

    /**
     * The menu item opens the kiosk menu fragment with the same flags used to decide the item's
     * visibility. The item is only visible with a library set, and the chosen entry comes back
     * through onListItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = true;

        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_single) {
            MenuManagerFragment fragment = MenuManagerFragment.newInstance("MENU_TYPE_QUIOSCO",
                    library);
            fragment.setDisableLogin(disableLogin);
            fragment.setDisableLogout(disableLogout);
            fragment.setDisableChangeLanguage(disableChangeLanguage);
            fragment.setEnableQRInMenu(enableQRInMenu || library.isShowQRButton());
            fragment.setListener(this);
            fragment.show(getSupportFragmentManager(), "MENU_MANAGER");
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    /**
     * With loadNewGridAdapter true, the header and a new adapter are built. Otherwise the existing
     * adapter only receives the current index catalogs. Either way populateAdapter must run before
     * notifyDataSetChanged.
     */
    private void refreshData(boolean loadNewGridAdapter) {
        if (library != null) {

            if (loadNewGridAdapter) {

                // Refrescamos el grid
                refreshLibraryHeader();
            }

            CategoryListAdapter catalogListAdapter =
                    (CategoryListAdapter) gridView.getOriginalAdapter();

            // A missing adapter forces creation even when loadNewGridAdapter is false. This is the
            // case on the first refresh after a library arrives.
            if (catalogListAdapter == null || loadNewGridAdapter) {
                catalogListAdapter = new CategoryListAdapter(LibraryMenuActivity.this, library,
                        library.getIndexCatalogs());
                gridView.setAdapter(catalogListAdapter);
                catalogListAdapter.setListener(getLibraryCatalogListListener());
            } else {
                catalogListAdapter.setCatalogs(library.getIndexCatalogs());
            }

            catalogListAdapter.populateAdapter();
            catalogListAdapter.notifyDataSetChanged();

            // The pending scroll position is used once and then cleared, so later refreshes do not
            // jump back to it.
            if (scrollToPositionNextUpdate != null) {
                gridView.smoothScrollToPosition(scrollToPositionNextUpdate);
                scrollToPositionNextUpdate = null;
            }
        }
    }

    /**
     * The back key first pops the folder stack. Only when manageBackAction declines does the
     * default handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (manageBackAction()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Up in the action bar follows the same rule as the back key: leave a folder first, and leave
     * the screen only at the top.
     */
    @Override
    protected void handleBackButton() {
        if (!manageBackAction()) {
            super.handleBackButton();
        }
    }

    /**
     * Pops a level only when the stack is non-empty and isInUseAsRootCatalog is false. Returning
     * false lets the caller leave the screen.
     */
    private boolean manageBackAction() {
        if (library != null && !library.isStackVoid() &&
                !library.isInUseAsRootCatalog()) {
            // Go back to parent item
            goUpFolder();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirrors onResume step by step. The notification condition is checked again, and the sync
     * receiver is only unregistered if it was ever created.
     */
    @Override
    public void onPause() {
        super.onPause();

        COInteractiveViewerApplication.getInstance().setCurrentActivity(null);

        // Quitamos el manager de la descarga de catalogos
        unregisterDownloadBroadcastReceiver();

        // Notificaciones
        if (COInteractiveViewerApplication.getInstance().areEnabledNotifications()) {
            unregisterNotificationReceiver();
        }

        deviceCommandActivityBroadcastReceiverHelper.unregisterForDeviceCommands();

        // Quitamos el listener del SyncServer si estaba configurado
        if (syncManagerBroadcastReceiver != null) {
            unconfigureSyncManagerListener();
        }
    }

    /**
     * Registers the single lazily built receiver for the "LibraryCatalogDownloaderService" action
     * that the download service broadcasts on.
     */
    private void registerDownloadBroadcastReceiver() {

        LocalBroadcastManager.getInstance(this).registerReceiver(getLibraryCatalogDownloaderServiceBroadcastReceiver(),
                new IntentFilter("LibraryCatalogDownloaderService"));
    }

    private void unregisterDownloadBroadcastReceiver() {

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(getLibraryCatalogDownloaderServiceBroadcastReceiver());
    }


    /**
     * The action name comes from the application, so it matches whatever intent name the
     * notification sender uses.
     */
    private void registerNotificationReceiver() {

        LocalBroadcastManager.getInstance(this).registerReceiver(notificationMessageReceiver,
                new IntentFilter(
                        COInteractiveViewerApplication.getInstance().getNewNotificationIntentName()));
    }

    private void unregisterNotificationReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationMessageReceiver);
    }

    /**
     * Starts a library download only when none is running. This stops repeated resumes and sync
     * events from starting parallel downloads; the results arrive in
     * LibraryDetailActivityLibraryDownloaderListener.
     */
    private void updateLibrary() {
        if (!libraryDownloader.isDownloading()) {
            libraryDownloader.startDownload(handler);
        }
    }

    /**
     * Orientation follows the library's index flags: only vertical gives portrait, only horizontal
     * gives landscape, and both or neither give the sensor orientation. Then the background, the
     * action bar and the ad strip are applied.
     */
    private void customizeUIWithLibraryInfo() {

        if (!library.isHorizontalIndex() &&
                library.isVerticalIndex()) {
            // Solo vertical
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (library.isHorizontalIndex() && !library.isVerticalIndex()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // Configuramos el color de fondo
        ViewGroup root = (ViewGroup) findViewById(R.id.category_list_root);
        root.setBackgroundColor(getThemeListCatalogsBackgroundColor());

        // Configuramos la apariencia del actionbar
        configureActionBarAppearance();

        // Configuramos el banner de admob
        configureAdMobBanner();

    }

    /**
     * Without an ad unit id the container is hidden. With one, the AdView is built and loaded only
     * the first time, using the measured size if there is one and SMART_BANNER otherwise.
     */
    private void configureAdMobBanner() {

        if (library.getAdMobAdUnitId() != null) {

            adMobAdContainerView.setVisibility(View.VISIBLE);

            if (adMobView == null) {
                adMobView = new AdView(this);
                adMobView.setAdListener(new AdMobAdListener(this, library));
                adMobView.setAdUnitId(library.getAdMobAdUnitId());
                adMobView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                adMobAdContainerView.addView(adMobView);

                refreshAdMobSize();

                if (adMobAdSize != null) {
                    adMobView.setAdSize(adMobAdSize);
                } else {
                    adMobView.setAdSize(AdSize.SMART_BANNER);
                }

                // Creamos el request para cargar el ad
                // Opcional, en donde podemos añadir las condiciones
                // para el ad (segmentación, por ejemplo)
                AdRequest.Builder builder = new AdRequest.Builder();

                // Aqui podemos añadir los dispositivos de test para los banners
                if (!StringUtils.isEmpty(library.getAdMobTestDevices())) {
                    // The test-device setting is comma separated and each entry is trimmed, so "a,
                    // b" adds "a" and "b".
                    for (String adMobTestDevice : library.getAdMobTestDevices().split(",")) {
                        builder.addTestDevice(adMobTestDevice.trim());
                    }
                }

                // Demo builds also register this device as a test device, using the MD5 of its
                // ANDROID_ID in upper case.
                if (COInteractiveViewerApplication.getInstance().isDemoApplication()) {
                    String android_id = Settings.Secure.getString(this.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    String deviceId = MD5Utils.calculateMD5(android_id).toUpperCase();
                    builder.addTestDevice(deviceId.trim());
                }

                // Creamos la peticion
                AdRequest adRequest = builder.build();

                // Cargamos el banner
                adMobView.loadAd(adRequest);
            }
        } else {
            adMobAdContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the container's pixel size to dp and floors it. If either dimension is not
     * positive, the grid width and the admob_banner_height dimension are tried instead. If both
     * attempts fail, the stored size is left as it was.
     */
    private void refreshAdMobSize() {

        // Configuramos el tamaño de la view que contiene el admob
        AdSize adMobAdSize = new AdSize((int) Math.floor(
                DimensionUtils.getDPsFromPixels(this, adMobAdContainerView.getWidth())),
                (int) Math.floor(DimensionUtils.getDPsFromPixels(this, adMobAdContainerView.getHeight())));
        // The local variable shadows the field. The field is only overwritten once a fully
        // positive size is found.
        if (adMobAdSize.getWidth() > 0 && adMobAdSize.getHeight() > 0) {
            this.adMobAdSize = adMobAdSize;
        } else {
            AdSize defaultAdSize = new AdSize((int) Math.floor(
                    DimensionUtils.getDPsFromPixels(this, gridView.getWidth())),
                    (int) Math.floor(DimensionUtils.getDPsFromPixels(this,
                            getResources().getDimension(R.dimen.admob_banner_height))));
            if (defaultAdSize.getWidth() > 0 && defaultAdSize.getHeight() > 0) {
                this.adMobAdSize = defaultAdSize;
            }
        }
    }

    private void doProcessLibraryOpenUrl(String mUrl) {
        // Procesa las acciones de la url: abrir la publicacion, comprar o suscribirse
        if (!StringUtils.isEmpty(mUrl)) {

            if (mUrl.startsWith("cointeractive://")) {

                String basicUrl = mUrl.substring("cointeractive://".length());

                // Java's split drops trailing empty strings, so "action/123/" still yields two
                // segments, ["action", "123"].
                String[] subcomponentes = basicUrl.split("/");
                if (subcomponentes.length > 0) {

                    String action = subcomponentes[0];
                    if (action.equals(COInteractiveConstants.BUY_CATALOG_ACTION)) {

                        // Compra de la publicacion
                        if (subcomponentes.length == 2) {

                            String catalogId = subcomponentes[1];

                            LibraryCatalog libraryCatalog = library.getCatalogWithId(catalogId);

                            if (libraryCatalog != null) {
                                buyCatalog(libraryCatalog);
                            }
                        }

                    } else if (action.equals(COInteractiveConstants.BUY_SUBSCRIPTION_ACTION)) {

                        // Compra de la subscripcion
                        if (subcomponentes.length == 2) {

                            String subscriptionId = subcomponentes[1];

                            // The subscription is looked up by its id, not by a catalog SKU,
                            // unlike the lookup in buyCatalog.
                            LibrarySubscription librarySubscription = library.getAndroidSubscriptionWithId(subscriptionId);
                            if (librarySubscription != null) {
                                buySubscription(librarySubscription);
                            }
                        }
                    } else if (action.equals(COInteractiveConstants.SHOW_SUBSCRIPTIONS_ACTION)) {

                        // Mostrado del formulario
                        showSubscriptions();
                    } else if (action.equals(COInteractiveConstants.OPEN_ISSUE_ACTION)) {

                        // Abrir la publicación.
                        // Si la publicación está descargada se abre, si no se descarga y se abre
                        if (subcomponentes.length == 2) {

                            String catalogId = subcomponentes[1];

                            // The same decision path as catalog ids returned from the downloads
                            // list: open, download or buy, depending on the catalog's state.
                            askUserToOpenCatalog(catalogId);
                        }
                    }
                }

            } else {

                // Abrimos la url externa
                Intent i = new Intent("android.intent.action.VIEW", Uri.parse(mUrl));
                startActivity(i);
            }
        }
    }

    /**
     * A subscription chosen in this fragment reaches SubscriptionsListListener, which calls
     * buySubscription.
     */
    private void showSubscriptions() {
        MenuManagerFragment fragment = MenuManagerFragment.newInstance("MENU_TYPE_SUBSCRIPTIONS",
                library);
        fragment.setListener(this);
        fragment.setSubscriptionListener(getSubscriptionsListListener());
        fragment.show(getSupportFragmentManager(), "MENU_MANAGER");
    }

    /**
     * The downloads screen gets the same load info. A chosen catalog comes back in
     * onActivityResult with result code 1028 and the "RESULT_EXTRA_OPEN_CATALOG_ID" extra.
     */
    private void showDownloads() {
        Intent intent = new Intent(this, DownloadsListActivity.class);
        intent.putExtra(EXTRA_LIBRARY_LOAD_INFO, libraryLoadInfo);

        startActivityForResult(intent, DownloadsListActivity.REQUEST_CODE_OPEN_DOWNLOAD_CATALOG_LIST);
    }

    protected void showHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra(EXTRA_LIBRARY_LOAD_INFO, libraryLoadInfo);
        startActivity(intent);
    }

    /**
     * The chosen language comes back through onListItemSelected under the "MENU_TYPE_IDIOMAS" list
     * id.
     */
    private void showChangeLanguageDialog() {
        MenuManagerFragment fragment = MenuManagerFragment.newInstance("MENU_TYPE_IDIOMAS",
                library);
        fragment.setListener(this);
        fragment.show(getSupportFragmentManager(), "MENU_MANAGER");
    }

    /**
     * When the catalog's SKU belongs to an Android subscription, the subscription is bought
     * instead. A one-off purchase needs the payment manager to allow buying and the catalog to
     * have SKU details, which loadStoreProducts loads.
     */
    private void buyCatalog(LibraryCatalog libraryCatalog) {

        // Primero comprobamos si estamos con suscripcion
        LibrarySubscription librarySubscription = library.getAndroidSubscriptionWithSku(libraryCatalog.getSku());
        if (librarySubscription != null) {
            buySubscription(librarySubscription);
        } else {
            if (paymentManager.canBuy() && libraryCatalog.hasSkuDetails()) {
                COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("PUBLICATION",
                        "START_BUYING", libraryCatalog.getTitle());
                // The translated strings use "%@" placeholders, so they are turned into "%s"
                // before String.format inserts the title.
                showProgressDialog(
                        String.format(I18nUtils.getTranslatedResource(R.string.TR_INICIANDO_PAGO_DE).replace("%@", "%s"),
                                libraryCatalog.getTitle()));
                paymentManager.buyLibraryCatalog(this, libraryCatalog, new ILibraryCatalogPurchaseListener() {
                    @Override
                    public void successPurchase(LibraryCatalog purchasedCatalog) {

                        // The purchase callback may arrive off the main thread. The post moves the
                        // tracking, the dialog change and the download onto the handler, and the
                        // download starts without auto-open.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent(
                                        "PUBLICATION", "BOUGHT", libraryCatalog.getTitle());
                                hideProgressDialog();

                                downloadCatalog(libraryCatalog, false);

                            }
                        });
                    }

                    @Override
                    public void errorPurchase(LibraryCatalog purchasedCatalog, String message) {
                        COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent(
                                "PUBLICATION", "ERROR_BUYING", libraryCatalog.getTitle());
                        hideProgressDialog();
                        showErrorMessage(String.format(
                                I18nUtils.getTranslatedResource(R.string.TR_NO_SE_PUDO_REALIZAR_EL_PAGO_DE).replace("%@",
                                        "%s"),
                                libraryCatalog.getTitle()));
                    }

                    @Override
                    public void canceledPurchase(LibraryCatalog purchasedCatalog) {
                        hideProgressDialog();
                    }
                });
            } else {
                showErrorMessage(
                        I18nUtils.getTranslatedResource(R.string.TR_PRODUCTO_NO_DISPONIBLE_EN_ESTOS_MOMENTOS));
            }
        }
    }

    /**
     * Same preconditions as a catalog purchase. On success only the UI is refreshed, so catalogs
     * covered by the subscription show their new state.
     */
    private void buySubscription(LibrarySubscription librarySubscription) {
        if (paymentManager.canBuy() && librarySubscription.hasSkuDetails()) {
            COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("SUBSCRIPTION",
                    "START_BUYING", librarySubscription.getName());
            showProgressDialog(String.format(I18nUtils.getTranslatedResource(R.string.TR_INICIANDO_PAGO_DE)
                            .replace("%@", "%s"),
                    librarySubscription.getName()));
            paymentManager.buyLibrarySubscription(this, librarySubscription, new ILibrarySubscriptionPurchaseListener() {
                @Override
                public void successPurchase(LibrarySubscription purchasedSubscription) {

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent(
                                    "SUBSCRIPTION", "BOUGHT", librarySubscription.getName());
                            hideProgressDialog();
                            refreshLibraryUI(false);
                        }
                    });
                }

                @Override
                public void errorPurchase(LibrarySubscription purchasedSubscription, String message) {
                    COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent(
                            "SUBSCRIPTION", "ERROR_BUYING", librarySubscription.getName());
                    hideProgressDialog();
                    showErrorMessage(String.format(
                            I18nUtils.getTranslatedResource(R.string.TR_NO_SE_PUDO_REALIZAR_EL_PAGO_DE).replace("%@",
                                    "%s"),
                            librarySubscription.getName()));
                }

                @Override
                public void canceledPurchase(LibrarySubscription purchasedSubscription) {
                    hideProgressDialog();
                }
            });

        } else {
            showErrorMessage(I18nUtils.getTranslatedResource(R.string.TR_PRODUCTO_NO_DISPONIBLE_EN_ESTOS_MOMENTOS));
        }
    }

    /**
     * Configura la libreria actual, obteniendo antes las publicaciones validas del CDS si procede
     *
     * @param aLibrary
     * @param useDefaultUser
     */
    private void setCurrentLibraryAndManageCDS(final Library aLibrary, boolean useDefaultUser) {


        // The library's language is applied first, before any dialog or retrieval that follows.
        if (aLibrary != null) {
            COAppI18n.configureLanguageForLibrary(aLibrary);
        }
        // Miramos si es o no app de cds
        if (libraryLoadInfo.useCDS() && !libraryLoadInfo.isCdsStrict()) {

            // Si es CDS, entonces:
            // Miramos si nos acabamos de conectar con el servidor
            if (!validPublicationApplicationIdsRetrieved) {
                // The blocking dialog only appears until the first successful retrieval. Later
                // refreshes run without it.
                showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_ACTUALIZANDO_INFORMACION));
            }

            // Set before the request and cleared in each of the three callbacks. While it is true,
            // onResume does not start a library download of its own.
            retrievingCDSInfo = true;
            CDSManager cdsManager = new CDSManager(this);
            cdsManager.retrieveValidApplicationPublicationIds(libraryLoadInfo, useDefaultUser,
                    new ICDSValidApplicationPublicationsListener() {
                        @Override
                        public void validApplicationPublicationsRetrieved(
                                final ArrayList<CDSValidApplicationPublicationInfo> validApplicationPublicationInfos) {
                            retrievingCDSInfo = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    validPublicationApplicationIdsRetrieved = true;
                                    // The infos are stored on the library and the publications are
                                    // cut down to the valid ones before it is installed. This way
                                    // the grid never shows publications outside the list.
                                    aLibrary.setValidApplicationPublicationInfos(validApplicationPublicationInfos);
                                    // Nos quedamos solo con las publicaciones validas
                                    aLibrary.keepPublicationsWithInfos(validApplicationPublicationInfos);
                                    doSetCurrentLibrary(aLibrary);
                                    // Actualizamos la libreria
                                    updateLibrary();

                                    // Only one pending action is carried out, with open taking
                                    // precedence over download. Both fields are then cleared, so a
                                    // later login does not repeat the action.
                                    if (libraryCatalogToOpenAfterLogin != null) {
                                        doOpenLibraryCatalog(libraryCatalogToOpenAfterLogin);
                                    } else if (libraryCatalogToDownloadAfterLogin != null) {
                                        doDownloadCatalog(libraryCatalogToDownloadAfterLogin,
                                                libraryCatalogAutoOpenWhenDownloadedAfterLogin);
                                    }
                                    libraryCatalogToOpenAfterLogin = null;
                                    libraryCatalogToDownloadAfterLogin = null;
                                }
                            });
                        }

                        @Override
                        public void validApplicationPublicationsErrorRetrieving(final String message) {
                            // The pending after-login actions are dropped on error, so a catalog
                            // that is tapped again must go through the login gate again.
                            retrievingCDSInfo = false;
                            libraryCatalogToOpenAfterLogin = null;
                            libraryCatalogToDownloadAfterLogin = null;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    // When an earlier retrieval left infos on the library, those
                                    // infos are kept and the library is reinstalled only when no
                                    // library is set or its version differs. A message, if any, is
                                    // shown first and the work runs when it is dismissed.
                                    if (aLibrary.getValidApplicationPublicationInfos() != null) {

                                        if (message != null) {
                                            showErrorMessage(message, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    aLibrary.keepPublicationsWithInfos(
                                                            aLibrary.getValidApplicationPublicationInfos());
                                                    if (library == null || !library.getVersion().equals(
                                                            aLibrary.getVersion())) {
                                                        doSetCurrentLibrary(aLibrary);
                                                        updateLibrary();
                                                    }
                                                }
                                            });
                                        } else {

                                            aLibrary.keepPublicationsWithInfos(
                                                    aLibrary.getValidApplicationPublicationInfos());
                                            if (library == null || !library.getVersion().equals(aLibrary.getVersion())) {
                                                doSetCurrentLibrary(aLibrary);
                                                updateLibrary();
                                            }
                                        }
                                    } else {
                                        // With no infos at all, dismissing the error finishes the
                                        // activity in CUSTOM_VIEW mode. In other modes it retries
                                        // the CDS flow without the default user and then updates
                                        // the library.
                                        showErrorMessage(message, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (COInteractiveViewerApplication.getInstance().getLaunchMode().equals(
                                                        "CUSTOM_VIEW")) {
                                                    LibraryMenuActivity.this.finish();
                                                } else {
                                                    // Volvemos a intentar cargar la libreria sin el usuario por defecto
                                                    setCurrentLibraryAndManageCDS(aLibrary, false);

                                                    // Y actualizamos
                                                    updateLibrary();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }

                        @Override
                        public void validApplicationPublicationsCancelledLogin() {
                            retrievingCDSInfo = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    libraryCatalogToOpenAfterLogin = null;
                                    libraryCatalogToDownloadAfterLogin = null;
                                    hideProgressDialog();
                                    // Cancelling before any successful retrieval finishes the
                                    // screen, because there is nothing valid to show. Later
                                    // cancellations keep the current library.
                                    if (!validPublicationApplicationIdsRetrieved) {
                                        // la primera vez -> se finaliza actividad
                                        finish();
                                    }
                                }
                            });
                        }
                    });
        } else {
            // Si no utilizamos CDS directamente establecemos la libreria
            if (library == null || !library.getVersion().equals(aLibrary.getVersion()))
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        doSetCurrentLibrary(aLibrary);
                    }
                });
        }
    }

    /**
     * Installs the library: it is reported to the viewer status and scheduler, the stack is reset,
     * the initial folder is pushed as root, then tracking, language, store products, grid and
     * window settings are applied in that order. Auto-start catalogs and intelligent-folder
     * downloads follow.
     */
    private void doSetCurrentLibrary(Library aLibrary) {
        this.library = aLibrary;

        // Metemos en el status actual que estoy en la biblioteca
        COInteractiveViewerApplication.getInstance().getCurrentViewerStatus().setOnLibraryMenu(aLibrary);

        COInteractiveViewerApplication.getInstance().getScheduler().start(aLibrary);

        // Reseteamos el estado de la libreria
        this.library.resetStack();

        // When the load info names an initial folder that exists, it is marked as root and becomes
        // the only stack entry. An id that is not found leaves the stack empty.
        if (libraryLoadInfo.getInitialFolderId() != null) {
            // Obtenemos la carpeta con el id indicado
            LibraryCatalog libraryCatalogFolder = library.getCatalogWithId(libraryLoadInfo.getInitialFolderId());
            if (libraryCatalogFolder != null) {
                libraryCatalogFolder.setUseAsRoot(true);
                library.pushCatalogInStack(libraryCatalogFolder);
            }
        }

        // A root folder or intelligent folder is opened right away, so the grid starts inside it
        // instead of at the library's top level.
        if (this.library.isInUseAsRootCatalog()) {
            LibraryCatalog libraryCatalog = library.getCatalogsStack().get(0);
            if (libraryCatalog.getCatalogType().equals(CatalogType.INTELLIGENT_FOLDER) ||
                    libraryCatalog.getCatalogType().equals(CatalogType.FOLDER)) {
                openLibraryCatalog(this.library.getCatalogsStack().get(0));
            }
        }

        // Configuramos los trackeos en base a la aplicacion
        COInteractiveViewerApplication.getInstance().getCoiTracker().configureAnalyticsTrackerForLibraryAndUsername(
                library,
                COInteractiveViewerApplicationCache.getInstance().getCurrentUsernameForLibraryId(
                        libraryLoadInfo.getLibraryId()));

        // Configura el idioma de la aplicacion
        COAppI18n.configureLanguageForLibrary(library);

        // Configuramos los productos si procede
        loadStoreProducts(library);

        // Refrescamos la UI
        refreshLibraryUI(true);

        // Customizamos la interfaz en base a lo necesario
        customizeUIWithLibraryInfo();

        // Only the first descendant catalog that is both auto-start and downloaded or a URL is
        // opened, because the loop breaks after one.
        if (library.isAutoStart()) {
            for (LibraryCatalog libraryCatalog : library.getAllDescendantCatalogs()) {
                if (libraryCatalog.isAutoStart() && libraryCatalog.isDownloadedOrIsUrl()) {
                    openLibraryCatalog(libraryCatalog);
                    break;
                }
            }
        }

        // When the single stacked root is an intelligent folder, it is opened. In every other case
        // the intelligent folders are downloaded only if the library shows the search button.
        if (library.isInUseAsRootCatalog() && library.getCatalogStackSize() == 1) {
            LibraryCatalog libraryCatalogRoot = library.getLibraryCatalogStackRoot();
            if (libraryCatalogRoot != null &&
                    libraryCatalogRoot.getCatalogType().equals(CatalogType.INTELLIGENT_FOLDER)) {
                openLibraryCatalog(libraryCatalogRoot);
            } else if (library.isShowSearchButton()) {
                library.downloadIntelligentFolders();
            }
        } else {
            if (library.isShowSearchButton()) {
                library.downloadIntelligentFolders();
            }
        }

    }

    /**
     * The title is chosen in this order: the active search filter, then the title of the stack
     * root catalog, then the kiosk label. With no search filter, library must be non-null. After
     * the title, the menu item and the catalogs are refreshed.
     */
    private void refreshLibraryUI(boolean refreshGrid) {
        if (!StringUtils.isEmpty(searchFilter)) {
            setActionBarTitle(searchFilter);
        } else {

            LibraryCatalog libraryCatalog = library.getLibraryCatalogStackRoot();
            if (libraryCatalog != null) {

                setActionBarTitle(libraryCatalog.getTitle());
            } else {
                setActionBarTitle(I18nUtils.getTranslatedResource(R.string.TR_KIOSKO));
            }
        }

        // Refrescamos el menu y los catalogos
        refreshSettingsMenuItem();
        refreshData(refreshGrid);
    }

    /**
     * Only runs when the library has SKUs. Each catalog with a SKU gets a subscription product
     * when that SKU matches an Android subscription, and a non-consumable in-app product
     * otherwise. Prices and purchases are then fetched on a background thread.
     */
    private void loadStoreProducts(Library library) {

        if (library.getAllSkus().size() != 0) {

            // The SKU cache is cleared on every call, even when an update is already running and
            // no new one is started.
            library.clearAllSkuCache();

            if (!loadingStoreProducts) {

                for (LibraryCatalog libraryCatalog : library.getAllDescendantCatalogs()) {

                    if (libraryCatalog.getSku() != null) {
                        LibrarySubscription librarySubscription = library.getAndroidSubscriptionWithSku(
                                libraryCatalog.getSku());

                        if (librarySubscription != null) {
                            // Configuramos una sku subscription product
                            SubscriptionProduct subscriptionProduct = new SubscriptionProduct(
                                    libraryCatalog.getSku());
                            libraryCatalog.setStoreProduct(subscriptionProduct);
                        } else {
                            // Configuramos una sku in-app no consumible
                            NonConsumableProduct nonConsumableProduct = new NonConsumableProduct(
                                    libraryCatalog.getSku());
                            libraryCatalog.setStoreProduct(nonConsumableProduct);
                        }
                    }
                }

                // The payment manager is kept in the field, because buyCatalog, buySubscription
                // and onActivityResult use it later.
                paymentManager = COInteractiveViewerApplication.getInstance().getPaymentManagerForLibrary(library);

                loadingStoreProducts = true;

                showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_OBTENIENDO_INFORMACION_DE_LOS_PRODUCTOS));

                Thread loadStoreProductsThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            paymentManager.updateLibraryProductPaymentInfo(library,
                                    new IUpdateLibraryProductPaymentListener() {
                                        @Override
                                        public void successUpdatingLibraryPaymentInfo(Library library) {
                                            // The flag is cleared on the callback's thread and the
                                            // UI work is posted. A success refreshes the grid so
                                            // prices and purchase states appear; an error only
                                            // hides the dialog.
                                            loadingStoreProducts = false;
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideProgressDialog();
                                                    refreshLibraryUI(false);
                                                }
                                            });
                                        }

                                        @Override
                                        public void errorUpdatingLibraryPaymentInfo(Library library) {
                                            loadingStoreProducts = false;
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideProgressDialog();
                                                }
                                            });
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingStoreProducts = false;
                        }
                    }
                };
                loadStoreProductsThread.start();
            }
        }
    }


    private void askArchiveCatalog(LibraryCatalog libraryCatalog) {
        COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("PUBLICATION",
                "ARCHIVE", libraryCatalog.getTitle());
    }

    /**
     * Called from device commands. The grid is refreshed so the archived catalog's new state
     * shows.
     */
    private void doArchiveCatalog(LibraryCatalog libraryCatalog) {
        libraryCatalog.archive();
        refreshLibraryUI(false);
    }

    /**
     * A catalog that needs login in a CDS library, with no cached username for this library, is
     * stored together with its auto-open flag, and doLogin runs. The CDS success callback then
     * calls doDownloadCatalog. All other catalogs download at once.
     */
    private void downloadCatalog(LibraryCatalog libraryCatalog, boolean autoOpenWhenDownloaded) {

        if (libraryCatalog.isRequireLogin() && libraryCatalog.getLibrary().getLibraryLoadInfo().useCDS()) {
            // Necesita logearse, tenemos que tenerlo en cuenta
            // Vemos si tenemos info guardada
            String username = COInteractiveViewerApplicationCache.getInstance().getCurrentUsernameForLibraryId(
                    library.getLibraryId());

            // Si ya estuviesemos logeados, basta con descargar la publi
            if (username == null) {
                // Nos logeamos
                libraryCatalogToDownloadAfterLogin = libraryCatalog;
                libraryCatalogAutoOpenWhenDownloadedAfterLogin = autoOpenWhenDownloaded;
                doLogin();
            } else {
                // Descargamos la publicacion directamente
                doDownloadCatalog(libraryCatalog, autoOpenWhenDownloaded);
            }
        } else {
            // Descargamos la publicacion directamente
            doDownloadCatalog(libraryCatalog, autoOpenWhenDownloaded);
        }
    }

    /**
     * catalogToAutoOpen is a single slot. Each download sets it or clears it, so only the catalog
     * of the most recent request can auto-open when its download finishes.
     */
    private void doDownloadCatalog(final LibraryCatalog libraryCatalog, boolean autoOpenWhenDownloaded) {
        if (autoOpenWhenDownloaded)
            catalogToAutoOpen = libraryCatalog;
        else
            catalogToAutoOpen = null;

        COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("PUBLICATION",
                "DOWNLOAD", libraryCatalog.getTitle());

        // When the catalog needs a newer app, nothing is downloaded. The dialog offers to open the
        // library's install URL with ACTION_VIEW.
        if (libraryCatalog.updateAppNeeded()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(I18nUtils.getTranslatedResource(R.string.TR_AVISO));
            dialog.setMessage(I18nUtils.getTranslatedResource(R.string.TR_COI_APP_UPDATE_NEEDED_ISSUE_DOWNLOAD));
            dialog.setNegativeButton(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR), null);
            dialog.setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_COI_ACTUALIZAR_APP),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent i = new Intent("android.intent.action.VIEW", Uri.parse(libraryCatalog.getLibrary().getInstallUrlAppVersion()));
                            startActivity(i);
                        }
                    }
            );
            dialog.show();
        } else {
            // Añadimos el catalogo a los catalogos en descarga
            addCatalogToCurrentDownloads(libraryCatalog);

            // Arrancamos la descarga del catalogo
            startDownloadingCatalogResources(libraryCatalog);
        }
    }

    /**
     * Registers the download with the status manager, starts the service so it keeps running on
     * its own, and binds to it so the activity can later stop the download or remove its
     * notification. The connection is stored by catalog id before binding.
     */
    private void startDownloadingCatalogResources(LibraryCatalog libraryCatalog) {

        DownloadCatalogStatusManager.getInstance().addDownload(libraryCatalog);

        // Arrancamos el service
        Intent intent = new Intent(this, LibraryCatalogDownloaderService.class);
        intent.putExtra("EXTRA_LIBRARY_LOAD_INFO",
                libraryCatalog.getLibrary().getLibraryLoadInfo());
        intent.putExtra("EXTRA_CATALOG_ID", libraryCatalog.getCatalogId());

        CatalogDownloadServiceConnection connection = new CatalogDownloadServiceConnection(libraryCatalog);
        catalogDownloaderServices.put(libraryCatalog.getCatalogId(), connection);

        // Failures to start or bind are only printed. The map entry and the status-manager entry
        // stay in place.
        try {
            startService(intent);
            bindService(intent, connection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An update is a fresh download without auto-open, passing through the same login gate.
     */
    private void updateCatalog(LibraryCatalog libraryCatalog) {
        COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("PUBLICATION",
                "UPDATE", libraryCatalog.getTitle());
        downloadCatalog(libraryCatalog, false);
    }

    /**
     * Does nothing without a known connection. Otherwise the service is asked to stop, which does
     * nothing until it is bound, and the download is recorded as ended with an error. The catalog
     * also leaves the downloading list.
     */
    private void pauseCatalog(LibraryCatalog libraryCatalog) {
        COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("PUBLICATION",
                "PAUSE", libraryCatalog.getTitle());

        CatalogDownloadServiceConnection connection = catalogDownloaderServices.get(libraryCatalog.getCatalogId());

        if (connection != null) {
            connection.stop();
            DownloadCatalogStatusManager.getInstance().catalogDownloadFinishedWithError(libraryCatalog);
            removeCatalogFromCurrentDownloads(libraryCatalog);

            refreshLibraryUI(false);
        }
    }

    /**
     * A new manager replaces the field on each call. Cached folder content is shown at once while
     * fresher content downloads. Without a cache, a progress dialog covers the download. The
     * folder is pushed onto the stack only if it is not there already.
     */
    private void openIntelligentFolder(final LibraryCatalog intelligentFolder) {

        intelligentFolderManager = new IntelligentFolderManager();
        intelligentFolderManager.setListener(new IIntelligentFolderManagerListener() {
            @Override
            public void intelligentFolderNoNewInfoFound(final LibraryCatalog intelligentFolder) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
            }

            @Override
            public void intelligentFolderErrorRetrievingNewInfo(final LibraryCatalog intelligentFolder) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        // The error is only shown when the folder has no catalogs to display. If
                        // cached content is present, it stays on screen without a message.
                        if (intelligentFolder.getIndexCatalogs().size() == 0) {
                            showErrorMessage(I18nUtils.getTranslatedResource(
                                    R.string.TR_ERROR_INESPERADO_AL_DESCARGAR_LA_NUEVA_INFORMACION_DEL_CATALOGO));

                        }
                    }
                });

            }

            @Override
            public void intelligentFolderDownloadStopped(final LibraryCatalog intelligentFolder) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
            }

            @Override
            public void intelligentFolderDownloadProgressStarted(final LibraryCatalog intelligentFolder,
                                                                 final long totalSize) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog("", I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION),
                                0);
                    }
                });
            }

            @Override
            public void intelligentFolderDownloadProgressChanged(LibraryCatalog intelligentFolder,
                                                                 final long downloadedSize, final long totalSize) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String title = "";
                        String message = I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION);
                        // The progress is the downloaded fraction in float arithmetic, so 250 of
                        // 1000 bytes gives 0.25.
                        changeProgressDialogProgress(title, message, downloadedSize / (float) totalSize);
                    }
                });
            }

            @Override
            public void intelligentFolderDownloadFinished(LibraryCatalog intelligentFolder) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();

                        // The index catalogs are reset before the refresh, with the same call
                        // cancelSearch uses, so the grid is rebuilt from the folder's new content.
                        library.resetIndexCatalog();

                        // Refrescamos la UI
                        refreshLibraryUI(false);
                    }
                });
            }

            @Override
            public void intelligentFolderDownloadError(final LibraryCatalog intelligentFolder, String error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        if (intelligentFolder.getIndexCatalogs().size() == 0) {
                            showErrorMessage(I18nUtils.getTranslatedResource(
                                    R.string.TR_ERROR_INESPERADO_AL_DESCARGAR_LA_NUEVA_INFORMACION_DEL_CATALOGO));
                        }
                    }
                });

            }
        });

        COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager()
                .trackScreen(intelligentFolder.getTitle(), intelligentFolder.getTitle());

        // Both branches push the folder only when it is not already on the stack, so reopening the
        // current folder does not stack it twice.
        if (intelligentFolderManager.fillLibraryWithCacheIntelligentFolder(intelligentFolder)) {
            if (!library.isCatalogInStack(intelligentFolder)) {
                library.pushCatalogInStack(intelligentFolder);
            }
            refreshLibraryUI(false);
            intelligentFolderManager.startDownload(intelligentFolder);
        } else {
            if (!library.isCatalogInStack(intelligentFolder)) {
                library.pushCatalogInStack(intelligentFolder);
            }
            showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION));
            intelligentFolderManager.startDownload(intelligentFolder);
        }
    }


    /**
     * Same login gate as downloadCatalog. A catalog that needs login with no cached username is
     * kept in libraryCatalogToOpenAfterLogin until the CDS retrieval succeeds.
     */
    private void openLibraryCatalog(final LibraryCatalog libraryCatalog) {

        if (libraryCatalog.isRequireLogin() && libraryCatalog.getLibrary().getLibraryLoadInfo().useCDS()) {
            // Necesita logearse, tenemos que tenerlo en cuenta
            // Vemos si tenemos info guardada
            String username = COInteractiveViewerApplicationCache.getInstance().getCurrentUsernameForLibraryId(
                    library.getLibraryId());

            // Si ya estuviesemos logeados, basta con abrir la publi
            if (username == null) {
                // Nos logeamos
                libraryCatalogToOpenAfterLogin = libraryCatalog;
                doLogin();
            } else {
                // Abrimos la publicacion directamente
                doOpenLibraryCatalog(libraryCatalog);
            }
        } else {
            // Abrimos la publicacion directamente
            doOpenLibraryCatalog(libraryCatalog);
        }
    }

    /**
     * The catalog is marked as read before anything else, even for folders. Folder types change
     * the stack. Other catalogs open only when downloaded or a URL, and are otherwise left alone.
     */
    private void doOpenLibraryCatalog(LibraryCatalog libraryCatalog) {

        // Ponemos el catalogo como leido
        libraryCatalog.setIsRead(true);

        if (libraryCatalog.getCatalogType().equals(CatalogType.FOLDER)) {
            openFolder(libraryCatalog);
        } else if (libraryCatalog.getCatalogType().equals(CatalogType.GO_UP_FOLDER)) {
            goUpFolder();
        } else if (libraryCatalog.getCatalogType().equals(CatalogType.INTELLIGENT_FOLDER)) {
            openIntelligentFolder(libraryCatalog);
        } else if (libraryCatalog.isDownloadedOrIsUrl()) {
            LibraryOpenUtils.openCatalog(this, libraryCatalog, false, null);
        }
    }

    /**
     * Pushes the folder and rebuilds the grid with a new adapter, because the visible catalogs
     * change completely.
     */
    private void openFolder(LibraryCatalog libraryCatalog) {

        COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackScreen(
                libraryCatalog.getTitle(), libraryCatalog.getTitle());

        library.pushCatalogInStack(libraryCatalog);

        // Customizamos la interfaz en base a lo necesario
        customizeUIWithLibraryInfo();

        // Refrescamos la interfaz
        refreshLibraryUI(true);

        // Trackeamos la pantalla de la categoria
        if (libraryCatalog != null) {
            // The replace turns the placeholder into the title itself, so a folder titled "News"
            // is tracked as "News".
            COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackScreen(
                    "CATEGORY_XXX".replace("CATEGORY_XXX", libraryCatalog.getTitle()));
        }
    }

    /**
     * Pops one level and rebuilds the grid with a new adapter for the parent's catalogs.
     */
    private void goUpFolder() {
        library.popStack();

        // Customizamos la interfaz en base a lo necesario
        customizeUIWithLibraryInfo();

        // Refrescamos la interfaz
        refreshLibraryUI(true);
    }

    /**
     * Removes a catalog from the currently downloading catalogs
     *
     * @param libraryCatalog
     */
    public void removeCatalogFromCurrentDownloads(LibraryCatalog libraryCatalog) {

        CatalogDownloadServiceConnection connection = catalogDownloaderServices.get(libraryCatalog.getCatalogId());
        if (connection != null) {
            connection.removeNotification();
        }

        catalogDownloaderServices.remove(libraryCatalog.getCatalogId());
        catalogsDownloading.remove(libraryCatalog);
        refreshLibraryUI(false);
    }

    /**
     * Adds a catalog to the currently downloading catalogs
     *
     * @param libraryCatalog
     */
    private void addCatalogToCurrentDownloads(LibraryCatalog libraryCatalog) {
        catalogsDownloading.add(libraryCatalog);
        refreshLibraryUI(false);
    }

    /**
     * Devuelve el listener para los eventos de los catalogos
     *
     * @return
     */
    public LibraryCatalogListListener getLibraryCatalogListListener() {
        if (libraryCatalogListListener == null) {
            libraryCatalogListListener = new LibraryCatalogListListener();
        }
        return libraryCatalogListListener;
    }

    /**
     * Devuelve el listener para los eventos de los list de subscripciones
     *
     * @return
     */
    public ISubscriptionsFragmentListener getSubscriptionsListListener() {
        if (subscriptionsListListener == null) {
            subscriptionsListListener = new SubscriptionsListListener();
        }
        return subscriptionsListListener;
    }

    /**
     * Scan results are opened as ACTION_VIEW URIs, and a URL that cannot be parsed or opened shows
     * a toast. Request 1030 and the downloads-list request both return a catalog id under result
     * 1028. Every other request is forwarded to the payment manager once one exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Gestion de scanqr
        if (requestCode == REQUEST_CODE_SCAN_QR) {
            if (resultCode == Activity.RESULT_OK) {
                String url = data.getStringExtra("SCAN_RESULT");

                try {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                } catch (Exception e) {
                    Toast.makeText(this, I18nUtils.getTranslatedResource(R.string.TR_QR_INCORRECTO), Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else if (requestCode == 1030) {
            if (resultCode == 1028) {
                String openCatalogId = data.getStringExtra("RESULT_EXTRA_OPEN_CATALOG_ID");
                askUserToOpenCatalog(openCatalogId);
            }
        } else if (requestCode == DownloadsListActivity.REQUEST_CODE_OPEN_DOWNLOAD_CATALOG_LIST) {
            if (resultCode == 1028) {
                String openCatalogId = data.getStringExtra("RESULT_EXTRA_OPEN_CATALOG_ID");
                askUserToOpenCatalog(openCatalogId);
            }
        } else {
            // payment
            if (paymentManager != null) {
                paymentManager.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Unknown ids are ignored. Downloaded or URL catalogs are opened. Purchasable catalogs that
     * are already bought are offered for download, and unbought ones go to the purchase flow. All
     * remaining catalogs are offered for download. In each case the grid first moves to the
     * catalog's parent folder.
     */
    private void askUserToOpenCatalog(String openCatalogId) {

        // Obtenemos el catalogo
        LibraryCatalog libraryCatalog = library.getCatalogWithId(openCatalogId);

        // Vemos si existe, si existe, podemos usarlo
        if (libraryCatalog != null) {

            if (libraryCatalog.isDownloadedOrIsUrl()) {
                openParentCatalogOfCatalogAndScrollToCatalog(libraryCatalog);
                openLibraryCatalog(libraryCatalog);
            } else if (libraryCatalog.canBeBought()) {

                if (libraryCatalog.isBoughtNow()) {
                    openParentCatalogOfCatalogAndScrollToCatalog(libraryCatalog);
                    askToDownloadCatalog(libraryCatalog);
                } else {
                    openParentCatalogOfCatalogAndScrollToCatalog(libraryCatalog);
                    buyCatalog(libraryCatalog);
                }
            } else {
                openParentCatalogOfCatalogAndScrollToCatalog(libraryCatalog);
                askToDownloadCatalog(libraryCatalog);
            }
        }
    }

    /**
     * The confirm button downloads with auto-open, so the catalog opens when its download
     * finishes. The dialog cannot be dismissed with back.
     */
    private void askToDownloadCatalog(final LibraryCatalog libraryCatalog) {

        openParentCatalogOfCatalogAndScrollToCatalog(libraryCatalog);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                String.format(I18nUtils.getTranslatedResource(R.string.TR_COI_DESEA_DESCARGAR_PUBLICACION),
                        libraryCatalog.getTitle()));
        builder.setCancelable(false)
                .setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                downloadCatalog(libraryCatalog, true);
                            }
                        })
                .setNegativeButton(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Rebuilds the stack from the root down to the catalog's parent, opens the parent, and scrolls
     * to the catalog. The immediate scroll uses the raw index and the next refresh uses the index
     * plus one, so index 4 scrolls to 4 now and to 5 after the update. Root-level catalogs are
     * looked up among the library's direct valid catalogs.
     */
    private void openParentCatalogOfCatalogAndScrollToCatalog(LibraryCatalog libraryCatalog) {

        library.resetStack();

        // Si tiene catalogo padre, entonces se va apilando
        if (libraryCatalog.getParentCatalog() != null) {

            if (library.getLibraryCatalogStackRoot() != libraryCatalog) {

                ArrayList<LibraryCatalog> stackCatalogs = libraryCatalog.getParentCatalog().getCatalogStack();

                for (LibraryCatalog acatalog : stackCatalogs) {
                    library.pushCatalogInStack(acatalog);
                }

                openLibraryCatalog(libraryCatalog.getParentCatalog());

                ArrayList<LibraryCatalog> validDirectCatalogs = libraryCatalog.getParentCatalog()
                        .getDirectValidCatalogs();

                if (validDirectCatalogs != null) {
                    int catalogIdx = validDirectCatalogs.indexOf(libraryCatalog);
                    if (catalogIdx != -1) {
                        scrollToPositionNextUpdate = catalogIdx + 1;
                        gridView.smoothScrollToPosition(catalogIdx);
                    }
                }
            }
        } else {

            // Si pertenece a la raiz, buscamos su posicion entre los catalogos de la libreria
            ArrayList<LibraryCatalog> validCatalogs = library.getDirectValidCatalogs();
            if (validCatalogs != null) {
                int catalogIdx = validCatalogs.indexOf(libraryCatalog);
                if (catalogIdx != -1) {
                    scrollToPositionNextUpdate = catalogIdx + 1;
                    gridView.smoothScrollToPosition(catalogIdx);
                }
            }
        }
    }

    /**
     * Runs only when the load info has a remote path. Both kinds of block show the server message,
     * or the translated blocked text when there is none, and finish the activity on dismiss. A
     * publication limit is applied only when it changes.
     */
    private void checkAvailabilityIfNeeded() {
        if (libraryLoadInfo.getRemotePath() != null) {
            // Este es seguro que tenemos el valor del cds
            CDSManager cdsManager = new CDSManager(this);
            cdsManager.checkAppAvailability(libraryLoadInfo, new ICOICheckAvailabilityListener() {
                @Override
                public void applicationCompletelyBlocked(final String message) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            showErrorMessage(
                                    message != null ? message : I18nUtils.getTranslatedResource(
                                            R.string.TR_APPLICATION_BLOCKED), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LibraryMenuActivity.this.finish();
                                        }
                                    });
                        }
                    });
                }

                @Override
                public void applicationUpdatesBlocked(final String message) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            showErrorMessage(
                                    message != null ? message
                                            : I18nUtils.getTranslatedResource(R.string.TR_APPLICATION_BLOCKED),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LibraryMenuActivity.this.finish();
                                        }
                                    });
                        }
                    });
                }

                @Override
                public void applicationAvailableWithLimitPublications(Integer newLimitPublications) {

                    if (newLimitPublications != null && library != null) {

                        Integer oldLimitPublications = library.getLimitPublications();

                        // For example, an old limit of 10 and a new limit of 10 change nothing. A
                        // missing old limit and a new limit of 5 store 5 and reinstall the
                        // library, so the new limit takes effect in the grid.
                        if (oldLimitPublications == null || !oldLimitPublications.equals(newLimitPublications)) {
                            library.setLimitPublications(newLimitPublications);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Este set de la libreria, no retrieve de permisos. En tal caso deberemos refrescar la UI
                                    doSetCurrentLibrary(library);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on every keystroke with the full text. The filter is kept so refreshLibraryUI can use
     * it as the title. Library must be set before searching.
     */
    private void performSearch(String text) {
        searchFilter = text;

        library.filterIndexCatalogs(searchFilter);

        COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("PUBLICATION",
                "SEARCH", searchFilter);
        // Refrescamos la UI
        refreshLibraryUI(false);
    }

    /**
     * Clearing the filter makes the title fall back to the stack root's title or the kiosk label.
     */
    private void cancelSearch() {
        searchFilter = null;
        library.resetIndexCatalog();
        // Refrescamos la UI
        refreshLibraryUI(false);
    }

    /**
     * Clears the load info cache and drops the library, then reloads it in the new language
     * through the normal load path. That path installs the library through doSetCurrentLibrary,
     * which refreshes the UI itself; refreshData returns without action while library is null.
     */
    protected void changeLanguage(String language) {
        library.setCurrentLanguage(language);
        libraryLoadInfo.clearCacheInfo();
        library = null;
        loadLibraryFromLibraryLoadInfo();
        refreshData(false);
    }

    /**
     * Null or empty means no search is active. It is set by performSearch and cleared by
     * cancelSearch.
     */
    private String searchFilter;

    /*
    Calcula las banners que hay que mostrar en la biblioteca en base a la orientacion y el estado informado de la misma
     */
    private void refreshLibraryHeader() {
        if (library != null) {
            currentBanners = new ArrayList<LibraryBanner>();
            if (COIUIUtils.isCurrentOrientationForLibraryLandscape(this, library)) {
                if (library.getCurrentHorizontalBanners().size() > 0) {
                    currentBanners.addAll(library.getCurrentHorizontalBanners());
                    LibraryBanner libraryBanner = currentBanners.get(0);

                    Size layoutFillSize = COInteractiveSizeUtils.getSizeProportionallyToiPadThatFillWidth(this,
                            libraryBanner.getSize());
                    bannerViewFlowContainer.getLayoutParams().height = layoutFillSize.getHeight();
                    bannerViewFlowContainer.getLayoutParams().width = layoutFillSize.getWidth();
                } else {
                    bannerViewFlowContainer.getLayoutParams().height = 0;
                }
            } else {
                if (library.getCurrentVerticalBanners().size() > 0) {
                    currentBanners.addAll(library.getCurrentVerticalBanners());
                    LibraryBanner libraryBanner = currentBanners.get(0);
                    // Ajustamos el tamaño del contenedor al del primer banner
                    Size layoutFillSize = COInteractiveSizeUtils.getSizeProportionallyToiPadThatFillWidth(this,
                            libraryBanner.getSize());
                    bannerViewFlowContainer.getLayoutParams().height = layoutFillSize.getHeight();
                    bannerViewFlowContainer.getLayoutParams().width = layoutFillSize.getWidth();
                } else {
                    bannerViewFlowContainer.getLayoutParams().height = 0;
                }
            }

            gridView.setHeaderViewHeight(bannerViewFlowContainer.getLayoutParams().height);

            // The adapter is created once. Later calls replace its banners and size and invalidate
            // it, so the pager redraws with the new set.
            if (libraryBannersAdapter == null) {
                libraryBannersAdapter = new LibraryBannersAdapter(this);
                libraryBannersAdapter.setBanners(currentBanners);
                // Creamos un tamaño siempre en base al container en el layout
                libraryBannersAdapter.setSize(new Size(bannerViewFlowContainer.getLayoutParams().width,
                        bannerViewFlowContainer.getLayoutParams().height));
                bannerViewFlow.setAdapter(libraryBannersAdapter);
            } else {
                // Reutilizamos el adaptador
                libraryBannersAdapter.setBanners(currentBanners);
                libraryBannersAdapter.setSize(new Size(bannerViewFlowContainer.getLayoutParams().width,
                        bannerViewFlowContainer.getLayoutParams().height));
                libraryBannersAdapter.notifyDataSetInvalidated();
                libraryBannersAdapter.notifyDataSetChanged();
            }

            // The listener is set again on each refresh. A tapped banner's URL goes through the
            // same handling as links in catalogs.
            libraryBannersAdapter.setListener(new LibraryBannersAdapter.ILibraryBannersAdapterListener() {
                @Override
                public void libraryBannerSelected(LibraryBanner libraryBanner) {
                    getLibraryCatalogListListener().processLibraryOpenUrl(libraryBanner.getUrl());
                }
            });

            if (currentBanners.size() > 1) {
                // Pending rotations are removed before scheduling. Without that, each header
                // refresh would add another runnable and the banners would switch faster.
                handler.removeCallbacks(updateBanner);
                handler.postDelayed(updateBanner, library.getBannerInterval() * 1000);

                bannerViewFlow.setFlowIndicator(bannerViewFlowIndicator);
                bannerViewFlowIndicator.setVisibility(View.VISIBLE);
            } else {
                handler.removeCallbacks(updateBanner);
                bannerViewFlow.setFlowIndicator(null);
                bannerViewFlowIndicator.setVisibility(View.INVISIBLE);
            }

            // Keeps the selection inside the new set. For example, position 2 with only 2 banners
            // left resets to 0.
            if (bannerViewFlow.getSelectedItemPosition() >= currentBanners.size()) {
                bannerViewFlow.setSelection(0);
            }

        }
    }

    /**
     * Gestiona un evento de item escogido en la lista del menu {@link MenuManagerFragment}
     *
     * @param listId
     * @param itemKey
     */
    @Override
    public void onListItemSelected(String listId, String itemKey) {

        if ("MENU_TYPE_QUIOSCO".equals(listId)) {
            if (I18nUtils.getTranslatedResource(R.string.TR_IDIOMAS).equalsIgnoreCase(itemKey)) {
                showChangeLanguageDialog();
            } else if (I18nUtils.getTranslatedResource(R.string.TR_SUSCRIPCIONES).equals(itemKey)) {
                showSubscriptions();
            } else if (I18nUtils.getTranslatedResource(R.string.TR_DESCARGAS).equals(itemKey)) {
                showDownloads();
            } else if (I18nUtils.getTranslatedResource(R.string.TR_BUSCAR).equals(itemKey)) {
                showSearchView();
            } else if (I18nUtils.getTranslatedResource(R.string.TR_RESTORE_PURCHASES).equals(itemKey)) {

            } else if (I18nUtils.getTranslatedResource(R.string.TR_AYUDA).equals(itemKey)) {
                showHelp();
            } else if (I18nUtils.getTranslatedResource(R.string.TR_WEB).equals(itemKey)) {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setData(Uri.parse(library.getAppUrl()));
                startActivity(i);
            } else if (I18nUtils.getTranslatedResource(R.string.TR_LOGIN).equals(itemKey)) {
                doLogin();
            } else if (I18nUtils.getTranslatedResource(R.string.TR_LOGOUT).equals(itemKey)) {
                doLogout();
            } else if (I18nUtils.getTranslatedResource(R.string.TR_SCAN_QR).equals(itemKey)) {
                scanQR();
            }
        } else if ("MENU_TYPE_IDIOMAS".equalsIgnoreCase(listId)) {

            for (String languageCode : library.getLanguageCodes()) {

                Locale locale = new Locale(languageCode);
                if (locale.getDisplayName(locale).equalsIgnoreCase(itemKey)) {

                    // Cambiamos al idioma
                    changeLanguage(languageCode);
                }
            }
        }
    }

    /**
     * Bridges the grid adapter's catalog events to the activity's open, download, archive, update,
     * buy and pause logic, and shares the downloading list with the adapter.
     */
    class LibraryCatalogListListener implements ILibraryCatalogListListener {


        @Override
        public void openLibraryCatalogFromList(LibraryCatalog libraryCatalog) {
            // Folders of any kind always go through openLibraryCatalog, and so does any catalog
            // that is downloaded or a URL.
            if (libraryCatalog.getCatalogType().equals(CatalogType.FOLDER) || libraryCatalog.getCatalogType().equals(
                    CatalogType.INTELLIGENT_FOLDER) || libraryCatalog.getCatalogType().equals(
                    CatalogType.GO_UP_FOLDER)) {
                openLibraryCatalog(libraryCatalog);
            }

            if (libraryCatalog.isDownloadedOrIsUrl()) {
                openLibraryCatalog(libraryCatalog);
            }
        }

        @Override
        public void downloadLibraryCatalog(LibraryCatalog libraryCatalog) {
            downloadCatalog(libraryCatalog, false);
        }

        @Override
        public void archiveLibraryCatalog(LibraryCatalog libraryCatalog) {
            // Archiving and updating are only offered for catalogs that are downloaded or URLs.
            if (libraryCatalog.isDownloadedOrIsUrl()) {
                askArchiveCatalog(libraryCatalog);
            }
        }

        @Override
        public void updateLibraryCatalog(LibraryCatalog libraryCatalog) {
            if (libraryCatalog.isDownloadedOrIsUrl()) {
                updateCatalog(libraryCatalog);

            }
        }

        @Override
        public void buyLibraryCatalog(LibraryCatalog libraryCatalog) {
            // The purchase starts only when the catalog reports that it can be bought.
            if (libraryCatalog.canBeBought()) {
                buyCatalog(libraryCatalog);
            }
        }

        @Override
        public void cancelDownloadLibraryCatalog(LibraryCatalog libraryCatalog) {
            pauseCatalog(libraryCatalog);
        }

        /**
         * The status manager is told at once. The list removal, the menu refresh and the auto-open
         * are posted to the handler. The catalog opens only if it is the same object stored in
         * catalogToAutoOpen.
         */
        @Override
        public void catalogFinishedDownload(final LibraryCatalog libraryCatalog) {

            DownloadCatalogStatusManager.getInstance().catalogFinishedDownload(libraryCatalog);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeCatalogFromCurrentDownloads(libraryCatalog);

                    refreshSettingsMenuItem();

                    if (catalogToAutoOpen == libraryCatalog) {
                        openLibraryCatalog(libraryCatalog);
                    }
                }
            });
        }

        /**
         * A failed download is recorded in the status manager and the catalog leaves the
         * downloading list. The receiver shows the error message separately.
         */
        @Override
        public void catalogErrorDownload(final LibraryCatalog libraryCatalog) {

            DownloadCatalogStatusManager.getInstance().catalogDownloadFinishedWithError(libraryCatalog);

            handler.post(new Runnable() {
                @Override
                public void run() {

                    removeCatalogFromCurrentDownloads(libraryCatalog);
                }
            });
        }

        @Override
        public void catalogStoppedDownload(final LibraryCatalog libraryCatalog) {
            // A stopped download is recorded as ended with an error, exactly as a failure is.
            DownloadCatalogStatusManager.getInstance().catalogDownloadFinishedWithError(libraryCatalog);

            handler.post(new Runnable() {
                @Override
                public void run() {

                    removeCatalogFromCurrentDownloads(libraryCatalog);
                }
            });
        }

        @Override
        public ArrayList<LibraryCatalog> getCatalogsDownloading() {
            // Returns the live list, not a copy, so the adapter always sees the current downloads.
            return catalogsDownloading;
        }

        @Override
        public void processLibraryOpenUrl(String link) {
            doProcessLibraryOpenUrl(link);
        }

        /**
         * Additional options only open for catalogs that have a purchase, and they lead to
         * consuming that purchase.
         */
        @Override
        public void showAdditionalOptions(LibraryCatalog catalog) {
            // Solo procesaremos la apertura de opciones avanzadas si la publicacion
            // está comprada, para permitir la eliminación de la compra
            if (catalog.getPurchase() != null) {
                askToConsumeCatalog(catalog);
            }
        }
    }

    /**
     * Consumes the catalog's purchase through a payment manager fetched for the current library.
     * On success the purchase is cleared from the catalog and the grid is refreshed. The result
     * callback is posted to the handler before the toasts are shown.
     */
    private void askToConsumeCatalog(final LibraryCatalog catalog) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Consumir compra");
        alertDialog.setCancelable(false);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(LibraryMenuActivity.this, "Eliminando compra", Toast.LENGTH_SHORT).show();

                COIPaymentManager paymentManager = COInteractiveViewerApplication.getInstance()
                        .getPaymentManagerForLibrary(library);
                paymentManager.removePurchase(catalog, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(final Purchase purchase, final IabResult result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.isSuccess()) {
                                    Toast.makeText(LibraryMenuActivity.this, "Compra eliminada", Toast.LENGTH_SHORT).show();
                                    catalog.setPurchase(null);
                                    refreshLibraryUI(false);
                                } else {
                                    Toast.makeText(LibraryMenuActivity.this, "Error al consumir la compra", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Listener para los eventos de los fragments de subscripcion
     */
    class SubscriptionsListListener implements ISubscriptionsFragmentListener {

        @Override
        public void librarySubscriptionSelected(LibrarySubscription librarySubscription) {
            buySubscription(librarySubscription);
        }
    }

    /**
     * Null until a library has been installed by doSetCurrentLibrary.
     */
    @Override
    public Library getCurrentLibrary() {
        return library;
    }

    /**
     * Receives the library downloader's events. They may arrive off the main thread, so every
     * dialog and UI change is posted to the activity's handler.
     */
    class LibraryDetailActivityLibraryDownloaderListener implements ILibraryDownloaderListener {

        private int numItemsToDownloadInLibrary;

        private boolean retryLoadItems;

        /**
         * New library info triggers the resource download. A failure to show the dialog is ignored
         * so the download still starts.
         */
        @Override
        public void libraryNewInfoFound(final Library library) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_ACTUALIZANDO_INFORMACION));
                    } catch (Exception e) {

                    }
                    libraryDownloader.startDownloadLibraryResources(library);
                }
            });
        }

        /**
         * The update dialog appears only while the library has not yet recorded that the user was
         * asked. markUpdateAskedIfCachedInfo is called before the dialog is shown.
         */
        @Override
        public void libraryAppUpdateNeeded(final Library library) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Si no se ha preguntado ya al usuario por actualizar la aplicacion
                    if (!library.updateAsked()) {
                        library.markUpdateAskedIfCachedInfo();
                        AlertDialog.Builder dialog = new AlertDialog.Builder(LibraryMenuActivity.this);
                        dialog.setTitle(I18nUtils.getTranslatedResource(R.string.TR_AVISO));
                        dialog.setMessage(
                                I18nUtils.getTranslatedResource(R.string.TR_COI_APP_UPDATE_NEEDED_LIBRARY));
                        dialog.setNegativeButton(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR), null);
                        dialog.setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_COI_ACTUALIZAR_APP),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        Intent i = new Intent("android.intent.action.VIEW", Uri.parse(library.getInstallUrlAppVersion()));
                                        startActivity(i);
                                    }
                                }
                        );
                        dialog.show();
                    }
                }
            });
        }

        @Override
        public void libraryNoNewInfoFound() {
            if (retryLoadItems) {
                retryLoadItems = false;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            });
        }

        /**
         * The exit message appears only when no completely downloaded library exists and there is
         * no bundled initial XML to fall back on.
         */
        @Override
        public void libraryErrorRetrievingNewInfo() {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    if (library == null || !library.isCompletelyDownloaded()) {
                        if (libraryLoadInfo.getInitialLibraryXML() == null) {

                            showErrorMessage(I18nUtils.getTranslatedResource(
                                    R.string.TR_ERROR_INESPERADO_AL_DESCARGAR_EL_CATALOGO_POR_FAVOR_SALGA_DE_LA_APLICACION));

                        }
                    }
                }
            });
        }

        @Override
        public void libraryDownloadStarted(int itemsToDownload) {
            if (libraryLoadInfo.getType().equals(LibraryLoadInfoType.FILE_SHARING) ||
                    libraryLoadInfo.getType().equals(LibraryLoadInfoType.LOCAL_CDS)) {
                numItemsToDownloadInLibrary = itemsToDownload;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }

        @Override
        public void libraryDownloadProcessChanged(int itemsDownloaded) {
            if (libraryLoadInfo.getType().equals(LibraryLoadInfoType.FILE_SHARING) ||
                    libraryLoadInfo.getType().equals(LibraryLoadInfoType.LOCAL_CDS)) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {


                    }
                });
            }
        }

        @Override
        public void libraryDownloadProgressStarted(final long totalSize) {

            // The dialog is shown for every load type except FILE_SHARING; LOCAL_CDS already
            // satisfies the first clause. Setting the number format to an empty string hides the
            // dialog's count text, and the dialog cannot be cancelled.
            if (!libraryLoadInfo.getType().equals(LibraryLoadInfoType.FILE_SHARING) ||
                    libraryLoadInfo.getType().equals(LibraryLoadInfoType.LOCAL_CDS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String title = I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION);
                        String message = "";
                        getCurrentDialog().setProgressNumberFormat("");
                        showProgressDialog(title, message, 0);
                        getCurrentDialog().setProgressNumberFormat("");
                        getCurrentDialog().setCancelable(false);
                    }
                });
            }
        }

        @Override
        public void libraryDownloadProgressChanged(final long downloadedSize, final long totalSize) {
            // Sizes are shown in the message only when the application enables it; otherwise a
            // generic label is used. The progress is the downloaded fraction, so 3 of 12 MB gives
            // 0.25.
            if (!libraryLoadInfo.getType().equals(LibraryLoadInfoType.FILE_SHARING) ||
                    libraryLoadInfo.getType().equals(LibraryLoadInfoType.LOCAL_CDS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String title;
                        String message;

                        if (COInteractiveViewerApplication.getInstance().showDownloadSizes()) {

                            title = I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION);
                            message = String.format(I18nUtils.getTranslatedResource(
                                    R.string.TR_DESCARGANDO_INFORMACION_D_DE_D_STRING),
                                    SizeUtils.sizeToString(downloadedSize), SizeUtils.sizeToString(totalSize));
                        } else {

                            title = "";
                            message = I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION);
                        }
                        if (getCurrentDialog() != null) {
                            getCurrentDialog().setProgressNumberFormat("");
                        }
                        changeProgressDialogProgress(title, message, downloadedSize / (float) totalSize);
                        if (getCurrentDialog() != null) {
                            getCurrentDialog().setProgressNumberFormat("");
                            getCurrentDialog().setCancelable(false);
                        }
                    }
                });
            }
        }

        /**
         * The downloaded library goes through the same CDS filtering as a cached one, using the
         * default user. It is then marked as completely downloaded, so later error callbacks do
         * not show the exit message.
         */
        @Override
        public void libraryDownloadFinished(final Library library) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();

                    setCurrentLibraryAndManageCDS(library, true);
                    library.setIsCompletelyDownloaded(true);
                }
            });
        }

        @Override
        public void libraryDownloadError(String errorMessage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    // Same rule as libraryErrorRetrievingNewInfo: the message appears only with no
                    // usable library and no bundled XML.
                    if (library == null || !library.isCompletelyDownloaded()) {
                        if (libraryLoadInfo.getInitialLibraryXML() == null) {
                            showErrorMessage(I18nUtils.getTranslatedResource(
                                    R.string.TR_ERROR_INESPERADO_AL_DESCARGAR_EL_CATALOGO_POR_FAVOR_SALGA_DE_LA_APLICACION));
                        }
                    }
                }
            });
        }

        /**
         * After a stopped download the dialog is hidden and the grid is refreshed from whatever
         * library is already set.
         */
        @Override
        public void libraryDownloadStopped() {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();

                    // Refrescamos la UI de la biblioteca
                    refreshLibraryUI(false);
                }
            });
        }
    }

    /**
     * One connection per downloading catalog. It stores the bound service so the activity can stop
     * that catalog's download or remove its notification. Both calls do nothing until the service
     * has connected.
     */
    class CatalogDownloadServiceConnection implements ServiceConnection {

        private LibraryCatalogDownloaderService _mService;
        private boolean _mBound;
        private LibraryCatalog catalog;

        public CatalogDownloadServiceConnection(LibraryCatalog catalog) {
            this.catalog = catalog;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works because the service is bound in the same process and returns its
            // LocalBinder.
            LibraryCatalogDownloaderService.LocalBinder localBinder = (LibraryCatalogDownloaderService.LocalBinder) service;
            _mService = localBinder.getService();
            _mBound = true;

        }

        public void removeNotification() {

            if (_mService != null) {
                _mService.removeNotificationForCatalog(catalog);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            _mBound = false;
        }

        /**
         * Unbinds only while bound. Errors from unbinding are ignored, so calling it again is
         * harmless.
         */
        public void unBind() {
            if (_mBound) {
                try {
                    LibraryMenuActivity.this.unbindService(this);
                } catch (Exception e) {
                }
            }
        }

        public void stop() {
            if (_mService != null) {
                _mService.stopDownloadForCatalog(catalog);
            }
        }
    }

    /**
     * Built once and reused. Broadcasts for a catalog id the current library does not know, or any
     * broadcast with no library set, are ignored. Type strings are matched exactly as spelled,
     * "PROGESS" included.
     */
    private BroadcastReceiver getLibraryCatalogDownloaderServiceBroadcastReceiver() {
        if (libraryCatalogDownloaderServiceBroadcastReceiver == null) {

            libraryCatalogDownloaderServiceBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    if (library != null) {

                        LibraryCatalog libraryCatalog = library.getCatalogWithId(
                                intent.getStringExtra("LOCAL_BROADCAST_EXTRA_CATALOG_ID"));

                        if (libraryCatalog != null) {

                            CategoryListAdapter catalogListAdapter = (CategoryListAdapter) gridView
                                    .getOriginalAdapter();

                            // Avisamos a la UI de cuál es el estado las descargas en curso
                            String broadcastType = intent.getStringExtra("LOCAL_BROADCAST_TYPE");

                            // Byte counts default to 0 when missing. The same values go to the
                            // adapter and to the status manager.
                            if (broadcastType.equals("LOCAL_BROADCAST_TYPE_PROGRESS_CHANGED")) {
                                long downloadedSize = intent.getLongExtra(
                                        "LOCAL_BROADCAST_EXTRA_DOWNLOADED_SIZE", 0);
                                long totalSize = intent.getLongExtra(
                                        "LOCAL_BROADCAST_EXTRA_TOTAL_SIZE", 0);
                                catalogListAdapter.setCatalogAccurateProgress(libraryCatalog, downloadedSize, totalSize);
                                DownloadCatalogStatusManager.getInstance().catalogChangeProgress(libraryCatalog,
                                        downloadedSize,
                                        totalSize);
                            } else if (broadcastType.equals("LOCAL_BROADCAST_TYPE_FINISH")) {
                                boolean finishedOk = intent.getBooleanExtra(
                                        "LOCAL_BROADCAST_EXTRA_RESULT", false);
                                // Both outcomes end the adapter's progress. A success marks the
                                // catalog downloaded and goes through catalogFinishedDownload,
                                // which can auto-open it. A failure goes through
                                // catalogErrorDownload and shows the retry message.
                                if (finishedOk) {
                                    catalogListAdapter.endCatalogProgress(libraryCatalog);
                                    libraryCatalog.setIsDownloaded(true);
                                    getLibraryCatalogListListener().catalogFinishedDownload(libraryCatalog);
                                } else {
                                    catalogListAdapter.endCatalogProgress(libraryCatalog);
                                    getLibraryCatalogListListener().catalogErrorDownload(libraryCatalog);
                                    showErrorMessage(I18nUtils.getTranslatedResource(
                                            R.string.TR_SE_HA_PRODUCIDO_UN_ERROR_EN_LA_DESCARGA_DEL_CATALOGO_VUELVALO_A_INTENTAR));

                                }
                            } else if (broadcastType.equals("LOCAL_BROADCAST_TYPE_PROGESS_STARTED")) {
                                catalogListAdapter.setCatalogObtainingInfoLabel(libraryCatalog);
                            } else if (broadcastType.equals("LOCAL_BROADCAST_TYPE_PROGESS_CALCULATING_SIZE")) {
                                catalogListAdapter.setCalculatingSizeLabel(libraryCatalog);
                            }
                        }
                    }
                }
            };
        }

        return libraryCatalogDownloaderServiceBroadcastReceiver;
    }

    /**
     * Static, so the listener holds only the library and not the activity. Ad loads and clicks
     * that leave the app are tracked as BANNER events labeled with the ad unit id.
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

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("BANNER",
                    "CLICK", getLabelForBanner());
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("BANNER",
                    "VIEW", getLabelForBanner());
        }


        private String getLabelForBanner() {
            return String.format("%s", library.getAdMobAdUnitId());
        }
    }

    /**
     * Routes device commands to the activity. A remote download starts without auto-open, a
     * deletion archives the catalog, and a completed download refreshes the grid.
     */
    class DeviceCommandActivityBroadcastReceiverHelperListener
            extends DefaultDeviceCommandActivityBroadcastReceiverListener {
        public DeviceCommandActivityBroadcastReceiverHelperListener(Activity context) {
            super(context);
        }

        @Override
        public void downloadCatalog(LibraryCatalog libraryCatalog) {
            LibraryMenuActivity.this.downloadCatalog(libraryCatalog, false);
        }

        @Override
        public void catalogDeleted(LibraryCatalog libraryCatalog) {
            LibraryMenuActivity.this.doArchiveCatalog(libraryCatalog);
        }

        @Override
        public void catalogDownloaded(LibraryCatalog libraryCatalog) {
            LibraryMenuActivity.this.refreshLibraryUI(false);
        }
    }
}
