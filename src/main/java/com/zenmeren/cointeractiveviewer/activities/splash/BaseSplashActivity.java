/*
 * Decides at startup which screen the app opens, from the LAUNCH_MODE and CATALOG_ID meta-data
 * entries of the app's own manifest. In LIBRARY and CATALOG modes, if no library is cached yet but
 * an initial package is bundled, that package is processed on a worker thread that holds
 * LibraryLoadInfo.INITIAL_PACKAGE_LOCK. A blocking progress dialog shows meanwhile, and results
 * come back to the main thread through the shared handler. In those two modes every navigation
 * ends in a doLaunch method, which waits DELAY_START and then finishes this activity before
 * starting the target. The destroyed flag set in onDestroy turns any still-pending delayed launch
 * into a no-op. CUSTOM_VIEW mode instead starts, with no delay, the activity class whose name the
 * application supplies.
 */
package com.zenmeren.cointeractiveviewer.activities.splash;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.zenmeren.cointeractiveviewer.BaseCOIActivity;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogViewerActivity;
import com.zenmeren.cointeractiveviewer.activities.catalog.SingleIssueAppCatalogDownloaderActivity;
import com.zenmeren.cointeractiveviewer.activities.library.LibraryMenuActivity;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.utils.LibraryOpenUtils;
import com.zenmeren.commons.i18n.I18nUtils;
import com.emma.android.eMMa;

public class BaseSplashActivity extends BaseCOIActivity {

    /**
     * Created with no arguments on the thread that builds the activity, the main thread, so
     * runnables posted from the worker threads below run on the UI thread.
     */
    private Handler handler = new Handler();

	/**
	 * In milliseconds as used by postDelayed, so each doLaunch method keeps the splash on screen
	 * for 2 seconds before navigating.
	 */
	private static final long DELAY_START = 2000;

	/**
	 * Checked by every delayed launch runnable, because the handler's pending callbacks are never
	 * removed; if the activity is destroyed during the 2 second wait, no next screen is started.
	 */
	private boolean destroyed;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Keeps the display awake during the splash delay and the possibly long first-time setup.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Tracking starts only when an eMMa app id is configured; the social key step is nested,
        // so it never runs without that session.
        if (COInteractiveViewerApplication.getInstance().getEmmaAppId() != null) {
            eMMa.starteMMaSession(this, COInteractiveViewerApplication.getInstance().getEmmaAppId());
            if (COInteractiveViewerApplication.getInstance().getEmmaSocialKey() != null) {
                AppsFlyerLib.setAppsFlyerKey(COInteractiveViewerApplication.getInstance().getEmmaSocialKey());
                AppsFlyerLib.sendTracking(getApplicationContext());
            }
        }

		try {
			// Reads the meta-data of this app's own package; if the package lookup fails, the
			// activity just finishes without opening any screen.
			final ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			final Bundle bundle = ai.metaData;
			final String launchMode = bundle.getString("LAUNCH_MODE");
			final String catalogId = bundle.getString("CATALOG_ID");

			// Built once before the mode dispatch, so whichever launch path runs receives the same
			// load info.
			final LibraryLoadInfo libraryLoadInfo = LibraryLoadInfo.createFromApplicationExtras(this);

			// The mode strings are compared exactly; any other value matches no branch, so nothing
			// is launched and the splash stays open.
			if (launchMode.equals("LIBRARY")) {
				launchLibrary(libraryLoadInfo);
			} else if (launchMode.equals("CATALOG")) {
                launchCatalog(libraryLoadInfo, catalogId);
			} else if (launchMode.equals("CUSTOM_VIEW")) {
                try {
                    // If the configured class cannot be found, the stack trace is printed and no
                    // activity is started.
                    Class<?> aClass = Class.forName(COInteractiveViewerApplication.getInstance().getLaunchModeCustomViewClassName());

                    final Intent intent = new Intent(this, aClass);
                    this.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
			    }
            }
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			finish();
		}
	}

    /**
     * Ends in either the catalog or the single-issue downloader screen. With no cached library but
     * a bundled initial library XML, the package is processed in the background. The catalog opens
     * only if that succeeds, an initial load catalog exists and processing the first direct valid
     * catalog also succeeds; every other outcome goes to the downloader. Otherwise the catalog
     * opens only when the cached library is completely downloaded and its first direct valid
     * catalog is downloaded or a URL.
     */
    private void launchCatalog(final LibraryLoadInfo libraryLoadInfo, final String catalogId) {
        if (!libraryLoadInfo.hasCachedLibrary() && libraryLoadInfo.hasInitialLibraryXML()) {
            showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_CONFIGURANDO_APLICACION_PRIMERA_VEZ), false);
            Thread thread = new Thread() {
                public void run() {
                    // The lock is held for the whole processing, so other code synchronizing on
                    // the same lock waits until the package is fully processed.
                    synchronized (LibraryLoadInfo.INITIAL_PACKAGE_LOCK) {
                        boolean success = libraryLoadInfo.processInitialLibraryPackage(BaseSplashActivity.this);
                        if (success) {
                            Library library = libraryLoadInfo.getCachedLibrary();
                            if (libraryLoadInfo.hasInitialLoadCatalog()) {
                                // The first direct valid catalog is always the one prepared here;
                                // catalogId is only used later, in doLaunchCatalog.
                                final LibraryCatalog libraryCatalog = library.getDirectValidCatalogs().get(0);

                                success = libraryLoadInfo.processInitialCatalog(BaseSplashActivity.this, libraryCatalog);
                                if (success) {
                                    // Dialog and navigation are UI work, so they are posted to the
                                    // main thread; the dialog is hidden before the delayed launch
                                    // is scheduled.
                                    handler.post(new Runnable() {
                                        public void run() {
                                            hideProgressDialog();
                                            doLaunchCatalog(libraryLoadInfo, catalogId);
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            hideProgressDialog();
                                            doLaunchSingleIssueAppScreen(libraryLoadInfo);
                                        }
                                    });
                                }
                            } else {
                                handler.post(new Runnable() {
                                    public void run() {
                                        hideProgressDialog();
                                        doLaunchSingleIssueAppScreen(libraryLoadInfo);
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                public void run() {
                                    hideProgressDialog();
                                    doLaunchSingleIssueAppScreen(libraryLoadInfo);
                                }
                            });
                        }
                    }
                }
            };
            thread.start();
        } else {
            Library library = libraryLoadInfo.getCachedLibrary();
            // The hasCachedLibrary test comes first, so isCompletelyDownloaded is only called on
            // library when hasCachedLibrary is true.
            if (libraryLoadInfo.hasCachedLibrary() && library.isCompletelyDownloaded()) {
                if (library.getDirectValidCatalogs().size() > 0 && library.getDirectValidCatalogs().get(0).isDownloadedOrIsUrl()) {
                    library.setIsCompletelyDownloaded(true);
                    doLaunchCatalog(libraryLoadInfo, catalogId);
                } else {
                    doLaunchSingleIssueAppScreen(libraryLoadInfo);
                }
            } else {
                doLaunchSingleIssueAppScreen(libraryLoadInfo);
            }
        }
    }

    /**
     * Same first-time setup as launchCatalog, but tested with getInitialLibraryXML() != null. Both
     * the success and failure branches hide the dialog and open the library menu, so the
     * processing result does not change the destination.
     */
    private void launchLibrary(final LibraryLoadInfo libraryLoadInfo) {
        if (!libraryLoadInfo.hasCachedLibrary() && (libraryLoadInfo.getInitialLibraryXML() != null)) {
            showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_CONFIGURANDO_APLICACION_PRIMERA_VEZ), false);
            Thread thread = new Thread() {
                public void run() {
                    synchronized (LibraryLoadInfo.INITIAL_PACKAGE_LOCK) {
                        boolean success = libraryLoadInfo.processInitialLibraryPackage(BaseSplashActivity.this);
                        if (success) {
                            handler.post(new Runnable() {
                                public void run() {
                                    hideProgressDialog();
                                    doLaunchLibrary(libraryLoadInfo);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                public void run() {
                                    hideProgressDialog();
                                    doLaunchLibrary(libraryLoadInfo);
                                }
                            });
                        }
                    }
                }
            };
            thread.start();
        } else {
            doLaunchLibrary(libraryLoadInfo);
        }
    }

    /**
     * After DELAY_START, if a cached library exists, the launch intent is first passed to the
     * application's notification handling. Then the catalog with id catalogId is opened, or the
     * first direct valid catalog when catalogId is null. Without a cached library,
     * CatalogViewerActivity is started at page 0 with the load info and catalog id as extras.
     */
    private void doLaunchCatalog(final LibraryLoadInfo libraryLoadInfo, final String catalogId) {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (destroyed) {
                    return;
                }
                Library library = libraryLoadInfo.getCachedLibrary();
                if (library != null) {
                    LibraryCatalog catalog = catalogId != null ? libraryLoadInfo.getCachedLibrary().getCatalogWithId(catalogId) : libraryLoadInfo.getCachedLibrary().getDirectValidCatalogs().get(0);

                    COInteractiveViewerApplication.getInstance().manageNotificationInOnCreate(BaseSplashActivity.this, getIntent());
                    LibraryOpenUtils.openCatalog(BaseSplashActivity.this, catalog, true, getIntent());
                } else {
                    Intent intent = new Intent(BaseSplashActivity.this, CatalogViewerActivity.class);
                    intent.putExtra("EXTRA_LIBRARY_LOAD_INFO", libraryLoadInfo);
                    intent.putExtra("EXTRA_LIBRARY_CATALOG_ID", catalogId);
                    intent.putExtra("EXTRA_START_PAGE_NUMBER", 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The splash finishes before the next screen starts, so back navigation from
                    // that screen does not return here.
                    finish();
                    // Copies notification data from the intent that launched the splash onto the
                    // new intent, so the target screen receives it.
                    LibraryOpenUtils.putNotificationInfoInIntent(getIntent(), intent);
                    startActivity(intent);
                }
            }
        }, DELAY_START);
    }

    /**
     * After DELAY_START, replaces the splash with the single-issue downloader screen, passing the
     * load info and any notification data from the launch intent.
     */
    private void doLaunchSingleIssueAppScreen(final LibraryLoadInfo libraryLoadInfo) {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (destroyed) {
                    return;
                }
                Intent intent = new Intent(BaseSplashActivity.this, SingleIssueAppCatalogDownloaderActivity.class);
                intent.putExtra("EXTRA_LIBRARY_LOAD_INFO", libraryLoadInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                LibraryOpenUtils.putNotificationInfoInIntent(getIntent(), intent);
                startActivity(intent);
            }
        }, DELAY_START);
    }

    /**
     * After DELAY_START, replaces the splash with the library menu, passing the load info and any
     * notification data from the launch intent.
     */
    private void doLaunchLibrary(final LibraryLoadInfo libraryLoadInfo) {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (destroyed) {
                    return;
                }
                Intent intent = new Intent(BaseSplashActivity.this, LibraryMenuActivity.class);

                intent.putExtra("EXTRA_LIBRARY_LOAD_INFO", libraryLoadInfo);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                finish();
                LibraryOpenUtils.putNotificationInfoInIntent(getIntent(), intent);
                startActivity(intent);
            }
        }, DELAY_START);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
