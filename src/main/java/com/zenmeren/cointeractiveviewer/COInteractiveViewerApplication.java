/*
 * Android application base that, at process start, reads the app's manifest metadata into fields
 * and builds shared services: the libraries index file, a file cache, status and scheduler
 * objects, a location updater, optional push notifications, analytics, the sync server, in-memory
 * IO storage and the image loader. Other code reaches these through getInstance(), which casts the
 * BaseApplication instance. Remote images are resolved to local files through the generic file
 * cache and then decoded whole or as a rectangular tile. The launch mode from metadata decides
 * which activity hosts a session, when the sync server is restarted, and whether the app counts as
 * a demo.
 */
package com.zenmeren.cointeractiveviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogViewerActivity;
import com.zenmeren.cointeractiveviewer.activities.libraries.LibrariesMenuActivity;
import com.zenmeren.cointeractiveviewer.activities.library.LibraryMenuActivity;
import com.zenmeren.cointeractiveviewer.analytics.COITracker;
import com.zenmeren.cointeractiveviewer.io.IOManager;
import com.zenmeren.cointeractiveviewer.io.IOMemoryStorage;
import com.zenmeren.cointeractiveviewer.model.libraries.LibrariesInfo;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.notifications.ActivitiyNotificationBroadcastMessageReceiver;
import com.zenmeren.cointeractiveviewer.notifications.NotificationHelper;
import com.zenmeren.cointeractiveviewer.parser.IInfoLibraryParser;
import com.zenmeren.cointeractiveviewer.parser.IInteractiveCatalogParser;
import com.zenmeren.cointeractiveviewer.parser.sax.intelligentfolder.IIntelligentFolderParser;
import com.zenmeren.cointeractiveviewer.parser.sax.intelligentfolder.IntelligentFolderSAXParser;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.InteractiveCatalogSAXParser;
import com.zenmeren.cointeractiveviewer.parser.sax.library.InfoLibrarySAXParser;
import com.zenmeren.cointeractiveviewer.payment.COIPaymentManager;
import com.zenmeren.cointeractiveviewer.scheduler.COInteractiveViewerScheduler;
import com.zenmeren.cointeractiveviewer.syncserver.COInteractiveSyncServer;
import com.zenmeren.commons.BaseApplication;
import com.zenmeren.commons.cache.GenericFileCache;
import com.zenmeren.commons.utils.GpsLocationUpdater;
import com.zenmeren.commons.utils.IOUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.SecurePreferences;
import com.zenmeren.commons.utils.StringUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract: each concrete app must supply its start activity class and single-issue download icon.
 */
public abstract class COInteractiveViewerApplication extends BaseApplication {

    public static final String EXTRA_INCOMING_NOTIFICATION_MSG = "INCOMING_NOTIFICATION_MESSAGE";
    public static final String EXTRA_NEW_NOTIFICATION_INTENT = "NOTIFICATION_INTENT";
    public static final String EXTRA_NEW_NOTIFICATION_MSG = "NOTIFICATION_MESSAGE";

    /**
     * Process-wide flag shared by all activities and written only by activityResumed and
     * activityPaused, so the most recent of those calls decides its value.
     */
    private static boolean activityVisible;
    public static final int ACTIVITIES_DEFAULT_BOTTOM_MARGIN = 60;

    private COInteractiveSyncServer syncServer;

    private Handler handler = new Handler();
    private boolean isEmulator;
    private ImageLoader imageLoader;
    private File appDataDir;

    private LibrariesInfo librariesInfo;

    private GenericFileCache genericFileCache;

    /**
     * cdsBaseURL and cdsLibraryId are both read from metadata, and useCDSForLibraryLoad is true
     * only when both are non-null.
     */
    private String cdsBaseURL;
    private String cdsLibraryId;
    private boolean cdsUsesDefaultUsername;

    private File tmpFilesDir;
    private COITracker coiTracker;

    /**
     * One payment manager per library id, filled lazily by getPaymentManagerForLibrary and kept
     * for the life of the process.
     */
    private HashMap<String, COIPaymentManager> paymentManagerLibraryHash = new HashMap<String, COIPaymentManager>();
    private boolean enableConsumePurchases = false;
    private Class sessionMainActivityClass;

    /**
     * Set during onCreate; true only when both the notifications app key and client key are
     * non-empty.
     */
    private boolean notificationsEnabled;
    /**
     * Stays null unless INITIAL_LIBRARIES is non-empty. The value is split on commas with no
     * trimming, so "a,b" gives ["a","b"] while "a, b" keeps the leading space in the second entry.
     */
    private String[] initialLibraries;

    private String facebookAppId;
    private String emmaAppId;
    private String checkAvailabilityUrl;
    private String emmaSocialKey;
    private String notificationsServerUrl;
    private String notificationsAppKey;
    private String notificationsClientKey;

    private String gmapsKey;

    private String launchMode;
    private String launchModeCustomViewClassName;

    private boolean hasApplicationRemoteControl;
    private GpsLocationUpdater locationUpdater;
    private COInteractiveViewerStatus currentViewerStatus;
    private COInteractiveViewerScheduler scheduler;
    private Activity currentActivity;
    private SecurePreferences securePreferences;

	
    static {
		// Runs once at class load, so logging is off before any instance method executes.
		LogUtils.LOG_ENABLED = false;
		LogUtils.LOG_TAG = "COInteractiveViewer";
	}
    @Override
    public  void onCreate() {
        super.onCreate();
        // An emulator is assumed when the network operator name equals "Android", ignoring case;
        // any real carrier name leaves isEmulator false.
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tm.getNetworkOperatorName();
        isEmulator = "Android".equalsIgnoreCase(networkOperator);
        this.currentViewerStatus = new COInteractiveViewerStatus();
        this.scheduler = new COInteractiveViewerScheduler();
        // getAppDataDir is lazy, so this first call also picks the directory and creates its
        // .nomedia marker.
        File internStorage = new File(this.getAppDataDir(), "libraries.xml");
        this.librariesInfo = new LibrariesInfo(internStorage);
        File fileCacheDir = new File(this.getAppDataDir(), "fileCache");
        this.genericFileCache = new GenericFileCache(fileCacheDir);

        try {
            // A missing package for the app's own name is treated as fatal: it is rethrown
            // unchecked and startup stops.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            this.notificationsAppKey = bundle.getString("NOTIFICATIONS_APP_KEY");
            this.notificationsClientKey = bundle.getString("NOTIFICATIONS_CLIENT_KEY");
            this.notificationsServerUrl = bundle.getString("NOTIFICATIONS_SERVER_URL");
            this.notificationsEnabled = !StringUtils.isEmpty(this.notificationsAppKey) && !StringUtils.isEmpty(this.notificationsClientKey);
            this.cdsBaseURL = bundle.getString("CDS_BASE_URL");
            this.cdsLibraryId = bundle.getString("CDS_LIBRARY_ID");
            // Bundle.getBoolean returns false when the key is absent, so the CDS default-username
            // and remote-control options are off unless declared.
            this.cdsUsesDefaultUsername = bundle.getBoolean("CDS_USES_DEFAULT_USERNAME");
            
            this.facebookAppId = bundle.getString("FACEBOOK_APP_ID");
            this.emmaAppId = bundle.getString("EMMA_APP_ID");
            this.emmaSocialKey = bundle.getString("EMMA_SOCIAL_KEY");
            
            this.launchMode = bundle.getString("LAUNCH_MODE");
            this.launchModeCustomViewClassName = bundle.getString("CUSTOM_VIEW_CLASS_NAME");
            
            String initialLibrariesString = bundle.getString("INITIAL_LIBRARIES");
            
            if (!StringUtils.isEmpty(initialLibrariesString)) {
	           this.initialLibraries = initialLibrariesString.split(",");
            }

            this.hasApplicationRemoteControl = bundle.getBoolean("ENABLE_REMOTE_CONTROL");
            // The availability service's address is a setting; without it the service's usual host is asked.
            this.checkAvailabilityUrl = bundle.getString("CHECK_AVAILABILITY_URL", "http://www.viewer-service.example/ws/check-app.php");

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        this.locationUpdater = new GpsLocationUpdater(this);


        // Push notifications are initialised only when both keys were found, which is the same
        // test that sets notificationsEnabled.
        if (this.notificationsEnabled) {
            initPushNotifications(this.notificationsAppKey, this.notificationsClientKey);
        }

        // Each of these steps runs once per process because onCreate runs once. The image loader
        // and sync server are ready before any activity starts.
        initAnalytics();
        initSyncServer();
        initIntelligentObjects();
        initImageLoader();
    }


    private void initConversionTrackingFacebook() {
        if (getInstance().getFacebookAppId() != null) {
        }
    }

    public Intent getPDFIntentForFile(File localFile) {
        return null;
    }

    /**
     *
     * @return Directorio donde se almacena los ficheros, metadatos y posiciones del elemento.
     */
    public File getAppDataDir() {
        // The directory is chosen on the first call and reused afterwards. A failure to create the
        // marker file is only printed, and the directory is still returned.
        if (this.appDataDir == null) {
            this.appDataDir = getExternalCacheDir();

            // Escondemos todo el contenido que se guarda dentro de la cache para que
            // las otras apps (Galeria) no busquen imagenes dentro.
            File hideFile = new File(this.appDataDir, ".nomedia");
            if (!hideFile.exists()) {
                try {
                    hideFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return this.appDataDir;
    }

    /**
     * Inicializacion del objeto IOManager.
     */
    private void initIntelligentObjects() {
        // Installs the storage used by the IOManager singleton before any activity can use it.
        IOManager.getInstance().setStorage(new IOMemoryStorage());
	}

    private void initImageLoader() {
        // Create global configuration and initialize ImageLoader with this configuration
        File cacheDir = new File(getAppDataDir(), "coi_files");
        // The disc cache writes into this folder, so it is created first if missing.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // UnlimitedDiscCache applies no size limit. File names for cached entries come from
        // COIImageLoaderFileNameGenerator.
        UnlimitedDiscCache discCache = new UnlimitedDiscCache(cacheDir, new COIImageLoaderFileNameGenerator());
        imageLoader = ImageLoader.getInstance();
        // By default images are cached on disk and downsampled only by power-of-two factors (1, 2,
        // 4, 8…) when they are decoded.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
        // Up to six images load in parallel. ImageLoader.init applies this configuration to the
        // library's shared singleton.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .discCache(discCache)
                .threadPoolSize(6)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        imageLoader.init(config);
    }

	private void initSyncServer() {
		this.syncServer = new COInteractiveSyncServer(this);	

        // The server always starts if the cached settings ask for auto-start or remote control is
        // enabled.
        if (COInteractiveViewerApplicationCache.getInstance().autoStartSyncServer() || this.hasApplicationRemoteControl) {
            try {
                this.syncServer.start();
            } catch (IOException e) {
                // A failed start is only printed; syncServer stays assigned but not running.
                e.printStackTrace();
            }
        } else {
            // Si en la version no hay servidor http, arrancamos el servicio http en caso
            // de ser el primer start
            if (COInteractiveViewerApplicationCache.getInstance().isFirstStart()) {
                // The first-start flag is cleared before starting, so if start throws, the next
                // launch will not try again through this branch.
                COInteractiveViewerApplicationCache.getInstance().setIsFirstStart(false);
                try {
                    this.syncServer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports only the last resumed/paused transition; it does not track which activity made it.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;

    }

    public GpsLocationUpdater getLocationUpdater() {
        return locationUpdater;
    }

    public void setLocationUpdater(GpsLocationUpdater locationUpdater) {
        this.locationUpdater = locationUpdater;
    }

    /**
     * A COITracker that cannot be built is fatal: its IOException is rethrown unchecked during
     * onCreate.
     */
    protected void initAnalytics() {
        try {
            coiTracker = new COITracker(this);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Configures Parse with the given keys. The server URL is overridden only when
     * NOTIFICATIONS_SERVER_URL was set, and this must come before the installation is used.
     */
    protected void initPushNotifications(String applicationId, String clientKey) {
        Parse.Configuration.Builder builder = new Parse.Configuration.Builder(this)
                .applicationId(applicationId)
                .clientKey(clientKey);
        if (this.notificationsServerUrl != null) {
            builder.server(this.notificationsServerUrl);
        }
        Parse.initialize(builder.build());

        // The installation is saved asynchronously. A failure is only logged, and startup does not
        // wait for it.
        ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    LogUtils.e(e);
                }
            }
        });
    }

    /**
     * Valid only when the running Application is a subclass of this class; otherwise the cast
     * throws ClassCastException.
     */
    public static  COInteractiveViewerApplication getInstance() {
        return (COInteractiveViewerApplication) INSTANCE;
    }

    @Override
    public void init() {
        super.init();
        // Touching the cache singleton creates it before translations load. initTranslations uses
        // the resource id that getXMLResourceId returns.
        COInteractiveViewerApplicationCache.getInstance();
        initTranslations();
    }

    @Override
    protected int getXMLResourceId() {
        return R.xml.translations;
    }

    public boolean isEmulator() {
        return isEmulator;
    }

    public void setEmulator(boolean isEmulator) {
        this.isEmulator = isEmulator;
    }

    public String getGmapsKey() {
        return gmapsKey;
    }
    
    public Intent getIntentStartApp() {
        return new Intent(this, this.getStartActivityClass());
    }

    public ImageLoader getImageLoader() {
        return this.imageLoader;
    }
            	
	@Override
	public String getApplicationVersion() {
		// Returns null if the package lookup fails, otherwise the manifest versionName.
		PackageManager manager = this.getPackageManager();
		String appVersion = null;
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) { }
		return appVersion;
	}
	
	public void launchExternalBrowser(Context context, String url) {
		// The URL is opened with ACTION_VIEW. Context.startActivity throws
		// ActivityNotFoundException when no app can handle it.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));	
	}
    /**
     * @return the librariesInfo
     */
    public LibrariesInfo getLibrariesInfo() {
    	return librariesInfo;
    }
    
    /**
     * @param librariesInfo the librariesInfo to set
     */
    public void setLibrariesInfo(LibrariesInfo librariesInfo) {
    	this.librariesInfo = librariesInfo;
    }
    
    /**
     * @return the syncServer
     */
    public COInteractiveSyncServer getSyncServer() {
    	return syncServer;
    }

	/**
	 * Builds a new list on each call, with one entry per load info in the same order. Each entry
	 * is that load info's cached Library, which is not reloaded here.
	 */
	public ArrayList<Library> getLibraries() {
		ArrayList<Library> library = new ArrayList<Library>();
		for (LibraryLoadInfo libraryLoadInfo : this.getLibrariesInfo().getLibrariesLoadInfo()) {
			library.add(libraryLoadInfo.getCachedLibrary());
		}
		return library;
	}

    public String getCDSBaseUrl() {
        return this.cdsBaseURL;
    }

    public GenericFileCache getGenericFileCache() {
        return genericFileCache;
    }

    /**
     * A null URL gives null. Otherwise the URL is mapped to its cached file and the whole image is
     * decoded.
     */
    public Bitmap getImageForUrl(String imageUrl) {
        return imageUrl==null ? null : getImageWithContentsOfFile(getLocalFileForUrl(imageUrl));
    }

    public boolean existsLocalFileForUrl(String imageUrl) {
        File file = getLocalFileForUrl(imageUrl);
        // A missing mapping, a missing file and a zero-length file all count as "no local file".
        return file != null && file.exists() && file.length() != 0;
    }

    /**
     * Tile coordinates and sizes are in pixels of the source image, and are passed unchanged to
     * getImagePartWithContentsOfFile.
     */
    public Bitmap getImagePartForUrl(String imageUrl, int xTile, int yTile, int sizeXTile, int sizeYTile) {
        return getImagePartWithContentsOfFile(getLocalFileForUrl(imageUrl), xTile, yTile, sizeXTile, sizeYTile);
    }

    public Bitmap getImageWithContentsOfFile(File imageFile) {
        BitmapFactory.Options bmOptions;
        bmOptions = new BitmapFactory.Options();
        // ARGB_8888 uses four bytes per pixel. BitmapFactory.decodeFile returns null for a file it
        // cannot decode.
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
    }

    public Bitmap getImagePartWithContentsOfFile(File imageFile, int xTile, int yTile, int sizeXTile, int sizeYTile) {
        Bitmap result = null;
        FileInputStream fileInput = null;

        try {
            fileInput = new FileInputStream(imageFile);
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(fileInput, false);
            // Rect's right and bottom edges are exclusive. For example, xTile=256 and
            // sizeXTile=256 give left 256 and right 512, covering columns 256 to 511.
            result = decoder.decodeRegion(new Rect(xTile, yTile, xTile + sizeXTile, yTile + sizeYTile), null);
        } catch (Exception e) {
            e.printStackTrace();

            // Fall back to decoding the whole image and returning the specified part.
            try {
                // The fallback decodes the full bitmap and crops it. If that decode returns null,
                // or the crop falls outside the bitmap, the exception is caught and result stays
                // null.
                result = Bitmap.createBitmap(getImageWithContentsOfFile(imageFile), xTile, yTile, sizeXTile, sizeYTile);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            // Runs on every path, so the stream opened for the region decoder is closed even when
            // decoding fails.
            try {
                if (fileInput != null) {
                    fileInput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
    public File getLocalFileForUrl(String urlString) {
        // Mapping from URL to file is left entirely to GenericFileCache, rooted at the fileCache
        // folder set up in onCreate.
        return this.genericFileCache.getFileForUrl(urlString);
    }

    /**
     * Copies each name listed directly under the assets folder into destFolder, without recursing.
     * A file with the same name in destFolder is overwritten, since FileOutputStream truncates. An
     * IOException from any entry aborts the rest of the copy.
     */
    protected void copyAssetsFolderToDir(String folderName, File destFolder) throws IOException {
        AssetManager assetManager = getAssets();
        String[] assetsFiles = assetManager.list(folderName);

        File destFile;
        for (String fileName : assetsFiles) {
            String fullFilePath = String.format("%s/%s", folderName, fileName);
            InputStream inputStream = getAssets().open(fullFilePath);
            destFile = new File(destFolder, fileName);
            IOUtils.copyStream(inputStream, new FileOutputStream(destFile));
        }
    }

    public File getTmpFilesDir() {
        // Uses the internal cache dir rather than getAppDataDir. The screenshots folder is created
        // on the first call and reused afterwards.
        if (this.tmpFilesDir == null) {
            this.tmpFilesDir = new File(getCacheDir(), "screenshots");
            if (!this.tmpFilesDir.exists()) {
                this.tmpFilesDir.mkdirs();
            }
        }
        return this.tmpFilesDir;
    }

    public COIPaymentManager getPaymentManagerForLibrary(Library library) {
        // Managers are keyed by library id, so two Library objects with the same id share one
        // manager, created on first request.
        if (!this.paymentManagerLibraryHash.containsKey(library.getLibraryId())) {
            COIPaymentManager paymentManager = new COIPaymentManager(this, library);
            this.paymentManagerLibraryHash.put(library.getLibraryId(), paymentManager);
        }

        return this.paymentManagerLibraryHash.get(library.getLibraryId());
    }

    public COITracker getCoiTracker() {
        return coiTracker;
    }

    public boolean useCDSForLibraryLoad() {
        return this.cdsBaseURL!=null && this.cdsLibraryId!=null;
    }

    public boolean usesCDSDefaultUsername() {
        return this.cdsUsesDefaultUsername;
    }

    public abstract Class getStartActivityClass();


    public IInfoLibraryParser getInfoLibraryParser() {
        return new InfoLibrarySAXParser();
    }

    public IInteractiveCatalogParser getInteractiveCatalogParser() {
        return new InteractiveCatalogSAXParser();
    }

    public IIntelligentFolderParser getIntelligentFolderParser() {
        return new IntelligentFolderSAXParser();
    }


    public boolean isEnableConsumePurchases() {
        return enableConsumePurchases;
    }

    public void setEnableConsumePurchases(boolean enableConsumePurchases) {
        this.enableConsumePurchases = enableConsumePurchases;
    }

    public void manageNotificationInOnCreate(Activity activity, Intent intent) {
        LogUtils.d ("In manageNotificationInOnCreate " +activity );
        // Only the activity class chosen by getSessionMainActivityClass handles notification
        // extras; any other activity returns without action.
        if (activity.getClass().equals((COInteractiveViewerApplication.getInstance()).getSessionMainActivityClass())) {
            LogUtils.d ("In manageNotificationInOnCreate " +activity + " Is main");

            // EXTRA_NOTIFICATION_TYPE marks an intent as a notification launch. The URL, issue id
            // and message extras may be null and are passed on as they are.
            if (intent.hasExtra("EXTRA_NOTIFICATION_TYPE")) {
                LogUtils.d ("Has extras");
                new ActivitiyNotificationBroadcastMessageReceiver(activity, new Handler());

                String notificationType = intent.getStringExtra("EXTRA_NOTIFICATION_TYPE");
                String notificationUrl = intent.getStringExtra("EXTRA_NOTIFICATION_URL");
                String issueId = intent.getStringExtra("EXTRA_NOTIFICATION_ISSUE_ID");
                String message = intent.getStringExtra("EXTRA_NOTIFICATION_MESSAGE");
                String title = StringUtils.getStringNullSafe(intent.getStringExtra("EXTRA_NOTIFICATION_TITLE"));

                NotificationHelper.showNotificationDialog(activity, notificationType, message, issueId, title, notificationUrl);
                // The intent's notification extras are cleared after the dialog is requested.
                NotificationHelper.clearNotificationIntentExtras(intent);
            }
        }
    }

    @Override
    public Class getSessionMainActivityClass() {
        // Resolved once and cached. "LIBRARY" maps to LibraryMenuActivity, "CATALOG" to
        // CatalogViewerActivity, and any other value to LibrariesMenuActivity; "LIBRARY_MENU"
        // therefore lands on LibrariesMenuActivity. Metadata is read again here rather than using
        // the launchMode field.
        if (this.sessionMainActivityClass == null) {
            try {
                ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                String launchMode = ai.metaData.getString("LAUNCH_MODE");
                if (launchMode.equals("LIBRARY")) {
                    this.sessionMainActivityClass = LibraryMenuActivity.class;
                } else if (launchMode.equals("CATALOG")) {
                    this.sessionMainActivityClass = CatalogViewerActivity.class;
                } else {
                    this.sessionMainActivityClass = LibrariesMenuActivity.class;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the package lookup fails, the subclass's start activity class is used as the
                // session main activity.
                this.sessionMainActivityClass = this.getStartActivityClass();
            }
        }
        return this.sessionMainActivityClass;
    }

    public String getNewNotificationIntentName() {
        // Builds the broadcast action from the package name; for example, package "a.b" gives
        // "a.b.UPDATE_STATUS".
        return String.format("%s.UPDATE_STATUS", getPackageName());
    }


    public boolean areEnabledNotifications() {
        return this.notificationsEnabled;
    }


    public String[] getInitialLibraries() {
        return initialLibraries;
    }

    public abstract int getSingleIssueAppDownloadIcon();

	public String getFacebookAppId() {
		return facebookAppId;
	}

	public void setFacebookAppId(String facebookAppId) {
		this.facebookAppId = facebookAppId;
	}

	public String getCheckAvailabilityUrl() {
		return checkAvailabilityUrl;
	}

	public String getEmmaAppId() {
		return emmaAppId;
	}

	public void setEmmaAppId(String emmaAppId) {
		this.emmaAppId = emmaAppId;
	}

	public String getEmmaSocialKey() {
		return emmaSocialKey;
	}

	public void setEmmaSocialKey(String emmaSocialKey) {
		this.emmaSocialKey = emmaSocialKey;
	}

	public void restartSyncServerIfNeeded() {
		// Acts only in LIBRARY_MENU mode with auto-start enabled, and only when the server thread
		// is not alive, so a running server is never started twice from here.
		if ("LIBRARY_MENU".equals(this.launchMode)) {
			if (COInteractiveViewerApplicationCache.getInstance().autoStartSyncServer()) {
				if (!this.syncServer.isAlive()) {
					try {
						LogUtils.d("Reiniciando servicio http desde application");
			            this.syncServer.start();
			        } catch (IOException e) {
			            e.printStackTrace();
			        }
				}
			}	
		}
	}

    /**
     *  If true the total size downloaded for each library will be shown in the download button
     */

    public boolean showDownloadSizes() {
        // This class always returns false; an override is needed to show download sizes.
        return false;
    }

    public COInteractiveViewerStatus getCurrentViewerStatus() {
        return currentViewerStatus;
    }

    public void setCurrentViewerStatus(COInteractiveViewerStatus currentViewerStatus) {
        this.currentViewerStatus = currentViewerStatus;
    }

    public COInteractiveViewerScheduler getScheduler() {
        return scheduler;
    }

    public void setScheduler(COInteractiveViewerScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public String getLaunchMode() {
        return launchMode;
    }

    public String getLaunchModeCustomViewClassName () {
        return this.launchModeCustomViewClassName;
    }

    public String getAndroidId() {
        String deviceId = null;
        // Reads Settings.Secure.ANDROID_ID through the content resolver; the value is not cached.
        deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    public boolean isDemoApplication() {
        // True only for LIBRARY_MENU, the same mode in which restartSyncServerIfNeeded acts.
        return (this.launchMode.equals("LIBRARY_MENU"));
    }

    public void setCurrentActivity(Activity mainMenuActivity) {
        // Keeps a reference to whatever activity is passed, main menu or not, until it is
        // replaced; getCurrentActivity returns it as stored.
        this.currentActivity = mainMenuActivity;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

}
