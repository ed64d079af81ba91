/*
 * Loads the library on demand, unpacking the packaged one on a worker thread at first run, then
 * builds the interactive catalog, scales it to the screen and creates the renderer in openCatalog.
 * Every page change goes through showPage, which frees the old page, renders one page or a spread,
 * and runs the opening actions, auto-play delays and voice triggers. Taps, swipes, keys, menus,
 * search and remote commands all end in goToPage, the history walk or processAction, which sends
 * each action type to the item view found by item id. openCatalog must run before any of these:
 * until then interactiveCatalog and currentPage are null, and the handlers check for that.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.BaseCatalogActivity;
import com.zenmeren.cointeractiveviewer.activities.DefaultDeviceCommandActivityBroadcastReceiverListener;
import com.zenmeren.cointeractiveviewer.activities.DeviceCommandActivityBroadcastReceiverHelper;
import com.zenmeren.cointeractiveviewer.activities.browser.BrowserActivity;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.IPageItemActionListener;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.audio.AudioContainerView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.banner.AdMobInterstitialBannerHelper;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.browser.PageBrowserItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.bucket.CatalogBucketManager;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.canvas.DrawingBookActivity;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.composition.CompositionTilesView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.multistateobject.MultiStateObjectItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.video.IVideoContainerViewListener;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.video.VideoContainerView;
import com.zenmeren.cointeractiveviewer.activities.catalog.screenrenderer.CatalogScreenRenderer;
import com.zenmeren.cointeractiveviewer.activities.catalog.search.CatalogSearchFragment;
import com.zenmeren.cointeractiveviewer.activities.catalog.search.ICatalogSearchFragmentListener;
import com.zenmeren.cointeractiveviewer.io.IOManager;
import com.zenmeren.cointeractiveviewer.menu.MenuManagerFragment;
import com.zenmeren.cointeractiveviewer.menu.adapters.MenuTextManagerAdapter;
import com.zenmeren.cointeractiveviewer.menu.listeners.IOnListItemSelected;
import com.zenmeren.cointeractiveviewer.menu.listeners.IPageChangeListener;
import com.zenmeren.cointeractiveviewer.model.AndroidBackButtonMode;
import com.zenmeren.cointeractiveviewer.model.ChangePageMode;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogIndexPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPageLayer;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogIndexType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogNavigationType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ActionAnimationType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ActionEventType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.AddEventToCalendarAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.AddValueAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.BaseCatalogAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ClearCanvasAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.CompositionTileChangeModeRotationAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.CompositionTileSetCurrentTileAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.CompositionTileSetCurrentTilesAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ExitCatalogAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToNextStateAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToNextViewAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToPageAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToPreviousStateAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToPreviousViewAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToStateAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.OpenCatalogAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.PauseAudioAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.PauseVideoAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.PlayAudioAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.PlayVideoAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ReloadPageAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ResumeAudioAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ResumeVideoAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SaveImageAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SetCanvasColorAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SetCanvasStrokeAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SetValueAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ShareImageAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SharePageAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ShowHideAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ShowWebAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.StartAutoPlayAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.StartBucketAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.StopAudioAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.StopAutoPlayAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.StopBucketAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.StopVideoAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SubstractValueAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ToggleAutoPlayAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ToggleMenuAction;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageAudioItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCanvasItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCompositionTilesTileItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageVideoItem;
import com.zenmeren.cointeractiveviewer.notifications.ActivitiyNotificationBroadcastMessageReceiver;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;
import com.zenmeren.cointeractiveviewer.utils.GenericUtils;
import com.zenmeren.cointeractiveviewer.utils.InteractiveCatalogSizeAdapter;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Viewer of an interactive catalog. Opens the catalog EXTRA_LIBRARY_CATALOG_ID (the library's first
 * direct valid catalog when null) of the library in EXTRA_LIBRARY_LOAD_INFO at EXTRA_START_PAGE_NUMBER,
 * shows its pages one at a time, or as two-page spreads for the magazine navigation types in
 * landscape, turns them by swipe, by tap on the sides and by the catalog's own actions, keeps the
 * history of the pages seen and runs the actions of the page items. An action that opens another
 * catalog ends the viewer with result 1028 and RESULT_EXTRA_OPEN_CATALOG_ID.
 */
public class CatalogViewerActivity extends BaseCatalogActivity implements IPageItemActionListener, IZoomableAbsoluteLayoutListener,
		IVideoContainerViewListener, ICatalogSearchFragmentListener, IOnListItemSelected, IPageChangeListener {

	/**
	 * Intent extra with the LibraryLoadInfo parcelable; when absent, the load info is built from
	 * the application's own configuration.
	 */
	private static final String EXTRA_LIBRARY_LOAD_INFO = "EXTRA_LIBRARY_LOAD_INFO";
	private static final String EXTRA_LIBRARY_CATALOG_ID = "EXTRA_LIBRARY_CATALOG_ID";
	/**
	 * Start page for a fresh launch; a restored state's STATE_PAGE_NUMBER takes its place.
	 */
	private static final String EXTRA_START_PAGE_NUMBER = "EXTRA_START_PAGE_NUMBER";
	private static final String RESULT_EXTRA_OPEN_CATALOG_ID = "RESULT_EXTRA_OPEN_CATALOG_ID";
	/**
	 * Result code set together with RESULT_EXTRA_OPEN_CATALOG_ID just before finishing on an
	 * OpenCatalogAction.
	 */
	private static final int RESULT_OPEN_CATALOG = 1028;

	/**
	 * Written by saveState and read back in onCreate, so a recreated viewer reopens at the page it
	 * showed.
	 */
	private static final String STATE_PAGE_NUMBER = "STATE_PAGE_NUMBER";
	/**
	 * showSearch and hideSearch find the search fragment again by this tag, so whether search is
	 * open depends on the tag alone.
	 */
	private static final String SEARCH_FRAGMENT_TAG = "CATALOG_SEARCH";
	private static final String MENU_MANAGER_TAG = "MENU_MANAGER";
	/**
	 * Id of the index entry of the options menu, added in code beside action_single (the viewer menu).
	 */
	private static final int MENU_ITEM_INDEX = 1;
	/**
	 * Share of the screen width, on each side, where a tap turns the page when tap navigation is on.
	 */
	private static final float TAP_NAVIGATION_SIDE = 0.2f;

	private LibraryLoadInfo libraryLoadInfo;
	private InteractiveCatalog interactiveCatalog;

	private RelativeLayout rootLayout;
	private ZoomableAbsoluteLayout zoomableLayout;
	private ViewGroup searchContainer;

	private CatalogScreenRenderer screenRenderer;
	private InteractiveCatalogSizeAdapter sizeAdapter;
	/**
	 * List shared with the renderer it is passed to; openCatalog empties it before building a new
	 * renderer.
	 */
	private ArrayList<View> persistentViews = new ArrayList<View>();
	/**
	 * Pages in visiting order: goToPage pushes onto it, the history actions and back walk it, and
	 * the renderer reads it to hide the previous and next view items.
	 */
	private CatalogHistoryManager historyManager = new CatalogHistoryManager();
	private CatalogViewerAutoPlayManager autoPlayManager;
	/**
	 * Null unless the catalog enables voice recognition; openCatalog stops and replaces it on each
	 * load.
	 */
	private CatalogViewerSpeechRecognitionHelper speechRecognitionHelper;
	private CatalogBucketManager bucketManager;
	private AdMobInterstitialBannerHelper interstitialBannerHelper;

	private DeviceCommandActivityBroadcastReceiverHelper deviceCommandActivityBroadcastReceiverHelper;
	private ActivitiyNotificationBroadcastMessageReceiver notificationMessageReceiver;

	/**
	 * Page asked for (in a spread, the one that was asked for, not necessarily the left one) and the
	 * pages on screen.
	 */
	private int currentPageNumber = -1;
	/**
	 * Page object of currentPageNumber even when a spread is shown; null until the first page is
	 * shown and during reloadLibrary, which the gesture, tap, key and resume handlers check.
	 */
	private CatalogPage currentPage;
	/**
	 * The one or two pages rendered now; actions looking for items by name and the canvas lookups
	 * search only these.
	 */
	private ArrayList<CatalogPage> shownPages = new ArrayList<CatalogPage>();
	/**
	 * Pages whose opening actions already ran once, for the items that auto-play only on the first
	 * visit.
	 */
	private HashSet<Integer> visitedPages = new HashSet<Integer>();
	/**
	 * Opening actions waiting for their auto-start delay; dropped when the page changes.
	 */
	private ArrayList<Runnable> pendingPageActions = new ArrayList<Runnable>();
	/**
	 * While true, swipes and taps are ignored so the full-screen video gets them.
	 */
	private boolean videoInFullScreen;
	/**
	 * Set first in onDestroy and read by the runnable the first-run worker posts, which may arrive
	 * after the activity is gone.
	 */
	private boolean destroyed;

	/**
	 * requestWindowFeature has to come before any content is set, which is why it precedes
	 * super.onCreate and setContentView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The action bar floats over the page, so showing or hiding it does not resize the page.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// The screen stays on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_catalog_viewer);

		rootLayout = (RelativeLayout) findViewById(R.id.catalog_viewer_root);
		zoomableLayout = (ZoomableAbsoluteLayout) findViewById(R.id.catalog_viewer_zoomable_layout);
		zoomableLayout.setListener(this);
		searchContainer = (ViewGroup) findViewById(R.id.catalog_viewer_search_container);
		// progressBar, txtSize and downloadContainer are inherited fields, bound here to this
		// layout's download views.
		progressBar = (ProgressBar) findViewById(R.id.catalog_viewer_download_progress);
		txtSize = (TextView) findViewById(R.id.catalog_viewer_download_size);
		downloadContainer = (ViewGroup) findViewById(R.id.catalog_viewer_download_progress_container);

		autoPlayManager = new CatalogViewerAutoPlayManager(this);
		bucketManager = new CatalogBucketManager(this);
		interstitialBannerHelper = new AdMobInterstitialBannerHelper(this);

		// Lets the application act on a notification carried by the launch intent before the
		// catalog loads.
		COInteractiveViewerApplication.getInstance().manageNotificationInOnCreate(this, getIntent());
		// The Handler is made on the main thread, so the receiver's work runs there.
		notificationMessageReceiver = new ActivitiyNotificationBroadcastMessageReceiver(this, new Handler());
		deviceCommandActivityBroadcastReceiverHelper = new DeviceCommandActivityBroadcastReceiverHelper(this,
				new DeviceCommandActivityBroadcastReceiverHelperListener());

		// Parametros de la actividad
		libraryLoadInfo = getIntent().getParcelableExtra(EXTRA_LIBRARY_LOAD_INFO);
		final String catalogId = getIntent().getStringExtra(EXTRA_LIBRARY_CATALOG_ID);
		// A restored state takes priority over the extra; both default to 0. A state saved before
		// any page was shown holds -1, which openCatalog turns into page 0.
		final int startPageNumber = savedInstanceState != null ? savedInstanceState.getInt(STATE_PAGE_NUMBER, 0)
				: getIntent().getIntExtra(EXTRA_START_PAGE_NUMBER, 0);

		// Without the extra, the load info is built from the application's own configuration.
		if (libraryLoadInfo == null) {
			try {
				// Without an application configuration there is nothing to open, so the viewer
				// finishes and returns before anything else in onCreate runs.
				libraryLoadInfo = LibraryLoadInfo.createFromApplicationExtras(this);
			} catch (PackageManager.NameNotFoundException e) {
				LogUtils.e(e);
				finish();
				return;
			}
		}

		// With a library already cached the catalog opens at once on the main thread; otherwise
		// the progress dialog covers the unpacking.
		if (libraryLoadInfo.hasCachedLibrary()) {
			openCatalog(catalogId, startPageNumber);
		} else {
			// First run: the library (and its first catalog) packed with the app are unpacked on a
			// worker thread, as the splash does, and the catalog opens once that ends.
			showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_CONFIGURANDO_APLICACION_PRIMERA_VEZ), false);
			new Thread() {
				public void run() {
					// The lock makes sure only one thread at a time unpacks the packaged library,
					// so this thread waits for any other that is unpacking.
					synchronized (LibraryLoadInfo.INITIAL_PACKAGE_LOCK) {
						// The initial catalog is processed only when there is an initial library
						// XML and unpacking it returned true; both tests short-circuit.
						if (libraryLoadInfo.hasInitialLibraryXML() && libraryLoadInfo.processInitialLibraryPackage(CatalogViewerActivity.this)) {
							Library aLibrary = libraryLoadInfo.getCachedLibrary();
							// Same choice as openCatalog makes for a null catalog id: the first
							// direct valid catalog of the library.
							if (aLibrary != null && libraryLoadInfo.hasInitialLoadCatalog() && aLibrary.getDirectValidCatalogs().size() > 0) {
								libraryLoadInfo.processInitialCatalog(CatalogViewerActivity.this, aLibrary.getDirectValidCatalogs().get(0));
							}
						}
					}
					// openCatalog touches views, so it is posted back to the main thread through
					// the inherited handler.
					handler.post(new Runnable() {
						public void run() {
							// The unpacking may outlast the activity; a destroyed viewer must not
							// open the catalog or touch its dialog.
							if (destroyed) {
								return;
							}
							hideProgressDialog();
							if (!isFinishing()) {
								openCatalog(catalogId, startPageNumber);
							}
						}
					});
				}
			}.start();
		}
	}

	/**
	 * Loads the library catalog and its interactive catalog and shows startPageNumber (page 0 when it
	 * is out of range). A catalog that can't be read ends the viewer.
	 */
	private void openCatalog(String catalogId, int startPageNumber) {
		// library and libraryCatalog are inherited fields shared with the base class, which reads
		// them for its menus and updates.
		library = libraryLoadInfo.getCachedLibrary();
		// Both are reset so that, on a reload, a failed lookup can't leave the old catalog in
		// place.
		libraryCatalog = null;
		interactiveCatalog = null;
		if (library != null) {
			if (catalogId != null) {
				// An unknown id gives no catalog and ends up in the error toast below.
				libraryCatalog = library.getCatalogWithId(catalogId);
			} else if (library.getDirectValidCatalogs().size() > 0) {
				libraryCatalog = library.getDirectValidCatalogs().get(0);
			}
		}
		if (libraryCatalog != null) {
			interactiveCatalog = InteractiveCatalog.buildInteractiveCatalogWithLibraryCatalog(libraryCatalog);
		}
		// When the catalog can't be built the viewer shows a toast and finishes; every later
		// handler then finds interactiveCatalog null or the activity finishing.
		if (interactiveCatalog == null) {
			Toast.makeText(this, I18nUtils.getTranslatedResource(R.string.TR_ERROR_AL_LEER_EL_FICHERO_LOCAL), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// The search databases are named in the catalog XML relative to the catalog's folder.
		interactiveCatalog.setHorizontalTextSearchDatabasePath(getCatalogFilePath(interactiveCatalog.getHorizontalTextSearchDatabasePath()));
		interactiveCatalog.setVerticalTextSearchDatabasePath(getCatalogFilePath(interactiveCatalog.getVerticalTextSearchDatabasePath()));

		customizeUIWithLibraryInfo();
		configureOrientation();
		// Either the interactive catalog's own flag or the library catalog's one is enough for
		// full screen.
		if (interactiveCatalog.isFullScreen() || libraryCatalog.isFullscreen()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			hideActionBar();
		}

		// Views of a previous load belong to the old renderer
		persistentViews.clear();
		// Measured after the bars are set, so the root's real size is used once it has been laid
		// out.
		Size screenSize = getScreenSize();
		// The catalog's sizes, and each page's items before it is first shown, are scaled to this
		// screen: the renderer lays a page out at its (scaled) size and only fits it to the screen.
		sizeAdapter = new InteractiveCatalogSizeAdapter(interactiveCatalog);
		sizeAdapter.adaptCatalogToCurrentWindow(this, screenSize);
		screenRenderer = new CatalogScreenRenderer(this, zoomableLayout, rootLayout, interactiveCatalog,
				new Rectangle(0, 0, screenSize.getWidth(), screenSize.getHeight()), this, persistentViews);

		// Auto-trigger actions run only in catalogs with auto play, until an action stops them
		if (!interactiveCatalog.isAutoPlayEnabled()) {
			autoPlayManager.stop();
		}
		// A reload may turn voice recognition off, so the old helper is always stopped before a
		// new one may be made.
		if (speechRecognitionHelper != null) {
			speechRecognitionHelper.stopSpeechRecognition();
			speechRecognitionHelper = null;
		}
		// Boolean.TRUE.equals treats a null setting as off.
		if (Boolean.TRUE.equals(libraryCatalog.getEnableVoiceRecognition())) {
			speechRecognitionHelper = new CatalogViewerSpeechRecognitionHelper(this, libraryCatalog);
		}

		configureProgressDialog();
		// checkUpdates is inherited; when an update has been downloaded, reloadLibrary reopens the
		// catalog.
		if (interactiveCatalog.isCheckUpdates()) {
			checkUpdates();
		}

		// Resetting the page number matters on a reload: with the old value still in place,
		// goToPage would take the start page as the one already shown and show nothing. For
		// example, reloading at page 5 would call goToPage(5) with currentPageNumber still 5.
		historyManager.clearHistory();
		currentPageNumber = -1;
		// For a catalog of 12 pages, a start page of 12 or -1 opens page 0, while 11 opens page
		// 11.
		boolean validStartPage = startPageNumber >= 0 && startPageNumber < interactiveCatalog.getNumberOfPages();
		goToPage(validStartPage ? startPageNumber : 0, null);
	}

	/**
	 * An empty or absolute path is returned as it is; a relative one is resolved against the
	 * catalog's local base dir, so "search/h.db" becomes that dir plus "/search/h.db".
	 */
	private String getCatalogFilePath(String path) {
		if (StringUtils.isEmpty(path) || new File(path).isAbsolute()) {
			return path;
		}
		return new File(libraryCatalog.getLocalBaseDir(), path).getAbsolutePath();
	}

	/**
	 * Only-horizontal and only-vertical catalogs lock the orientation; the others follow the sensor.
	 */
	private void configureOrientation() {
		if (InteractiveCatalogNavigationType.ONLY_HORIZONTAL.equals(interactiveCatalog.getNavigationType())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (InteractiveCatalogNavigationType.ONLY_VERTICAL.equals(interactiveCatalog.getNavigationType())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * Before the first layout the root measures 0, so the display metrics, which cover the whole
	 * display, are used instead.
	 */
	private Size getScreenSize() {
		if (rootLayout.getWidth() > 0 && rootLayout.getHeight() > 0) {
			return new Size(rootLayout.getWidth(), rootLayout.getHeight());
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return new Size(metrics.widthPixels, metrics.heightPixels);
	}

	/* Pages */

	/**
	 * Shows numPage and adds it to the history. Nothing happens for a page out of range or the page
	 * already shown.
	 */
	private void goToPage(int numPage, BaseCatalogAction action) {
		// The same-page check keeps the history from getting duplicate entries when the shown page
		// is asked for again.
		if (numPage < 0 || numPage >= interactiveCatalog.getNumberOfPages() || numPage == currentPageNumber) {
			return;
		}
		// The history is updated first: the renderer hides the previous/next view items from it
		historyManager.pushPage(numPage);
		showPage(numPage, action);
	}

	private void goToNextPage() {
		// In spreads the step is from the left page of the current spread. With the first page on
		// the left, page 3 gives left page 2 and then page 4. Otherwise page 3 gives left page 3
		// and then page 5, and page 0 gives -1 and then page 1.
		int nextPageNumber = isTwoPageMode() ? getSpreadLeftPageNumber(currentPageNumber) + 2 : currentPageNumber + 1;
		goToPage(nextPageNumber, null);
	}

	private void goToPreviousPage() {
		// In spreads the target is the page before the current left page, and showPage then shows
		// that page's spread. With the first page on the left, page 3 gives left page 2, then page
		// 1, which shows (0,1). From spread (-,0) the target is -2, which the range check ignores.
		int previousPageNumber = isTwoPageMode() ? getSpreadLeftPageNumber(currentPageNumber) - 1 : currentPageNumber - 1;
		goToPage(previousPageNumber, null);
	}

	/**
	 * showPage is called directly, not goToPage, so walking the history moves its position without
	 * pushing a new entry.
	 */
	private void goBackInHistory(BaseCatalogAction action) {
		if (!historyManager.isFirstPage()) {
			showPage(historyManager.getPreviousNumPageAndGoBack(), action);
		}
	}

	private void goForwardInHistory(BaseCatalogAction action) {
		if (!historyManager.isLastPage()) {
			showPage(historyManager.getNextNumPageAndGoNext(), action);
		}
	}

	/**
	 * Magazine catalogs show two pages side by side in landscape.
	 */
	private boolean isTwoPageMode() {
		InteractiveCatalogNavigationType navigationType = interactiveCatalog.getNavigationType();
		// Both magazine types show spreads only while the catalog is in its landscape orientation;
		// in portrait they show one page at a time.
		return (InteractiveCatalogNavigationType.MAGAZINE_2x1_ADAPTABLE.equals(navigationType)
				|| InteractiveCatalogNavigationType.MAGAZINE_2x1_INDEPENDENT_ORIENTATIONS.equals(navigationType))
				&& COIUIUtils.isCurrentOrientationForInteractiveCatalogLandscape(this, interactiveCatalog);
	}

	/**
	 * Left page of the spread holding numPage: spreads are (0,1), (2,3)... when the first page is a
	 * left page, and (-,0), (1,2), (3,4)... otherwise, so -1 means no left page.
	 */
	private int getSpreadLeftPageNumber(int numPage) {
		if (interactiveCatalog.isFirstPageLeft()) {
			// With the first page on the left, 5 gives 4 and 4 stays 4.
			return numPage - numPage % 2;
		}
		// Otherwise an odd page is its own left page and an even one has the page before it: 5
		// gives 5, 4 gives 3 and 0 gives -1.
		return numPage % 2 == 1 ? numPage : numPage - 1;
	}

	/**
	 * Leaves the shown page (its views, delays and waiting actions are freed) and renders numPage, or
	 * its spread, then runs what a page does when it opens.
	 */
	private void showPage(int numPage, BaseCatalogAction action) {
		// Leaving first cancels the old page's delayed actions, so they can't fire on the new
		// page.
		leaveCurrentPage();

		Size screenSize = getScreenSize();
		shownPages.clear();
		// Either side of a spread may come back null, such as left page -1 or a right page past
		// the end; the renderer gets it as it is, and only non-null pages join shownPages.
		if (isTwoPageMode()) {
			int leftPageNumber = getSpreadLeftPageNumber(numPage);
			CatalogPage leftPage = interactiveCatalog.getPage(leftPageNumber);
			CatalogPage rightPage = interactiveCatalog.getPage(leftPageNumber + 1);
			adaptPage(leftPage);
			adaptPage(rightPage);
			screenRenderer.renderPages(leftPage, rightPage, screenSize, historyManager);
			if (leftPage != null) {
				shownPages.add(leftPage);
			}
			if (rightPage != null) {
				shownPages.add(rightPage);
			}
		} else {
			// The page is scaled before rendering because the renderer lays it out at its scaled
			// size.
			shownPages.add(interactiveCatalog.getPage(numPage));
			adaptPage(shownPages.get(0));
			screenRenderer.renderPage(shownPages.get(0), screenSize, historyManager);
		}
		// These are set only after rendering, so during rendering they still describe the old
		// page.
		currentPageNumber = numPage;
		currentPage = interactiveCatalog.getPage(numPage);

		// Runs after rendering so the new content is what slides or fades in; with no action, as
		// for swipes and taps, nothing animates.
		animatePageChange(action);

		COInteractiveViewerApplication.getInstance().getCurrentViewerStatus().setOnCatalogViewer(currentPage);
		// In a spread both pages get their interstitial banner handling and their opening actions,
		// left page first.
		for (CatalogPage page : shownPages) {
			if (!StringUtils.isEmpty(page.getAdMobUnitId())) {
				interstitialBannerHelper.manageInterstitialBannerForPage(page);
			}
			processOpenPageActions(page);
		}
		// Auto-play delays and voice triggers follow only currentPage, the page asked for, not the
		// other page of a spread.
		if (!autoPlayManager.isStopped()) {
			autoPlayManager.startDelaysForPage(currentPage);
		}
		if (speechRecognitionHelper != null) {
			speechRecognitionHelper.startSpeechRecognition(currentPage.getVoiceTriggerActions(this));
		}
	}

	/**
	 * Null-safe because a spread may lack one side.
	 */
	private void adaptPage(CatalogPage page) {
		if (page != null) {
			sizeAdapter.adaptPageToCurrentWindow(page, this);
		}
	}

	private void leaveCurrentPage() {
		for (Runnable runnable : pendingPageActions) {
			handler.removeCallbacks(runnable);
		}
		pendingPageActions.clear();
		if (bucketManager.isBucketActive()) {
			bucketManager.stopBucket();
		}
		// On the first page change nothing has been rendered yet, so there are no renderer
		// resources to free.
		if (currentPage != null) {
			screenRenderer.freeResourcesInPageChange();
		}
	}

	/**
	 * Runs the page's OPEN_PAGE actions: at once, or after their auto-start delay in seconds. Items
	 * that auto-play but not always play only on the first visit of the page.
	 */
	private void processOpenPageActions(final CatalogPage page) {
		ArrayList<BaseCatalogAction> openPageActions = page.getActionsForEvent().get(ActionEventType.OPEN_PAGE);
		// add returns true only the first time, and the page is recorded even when it has no
		// opening actions.
		boolean firstVisit = visitedPages.add(page.getPageNumber());
		if (openPageActions == null) {
			return;
		}
		for (final BaseCatalogAction action : openPageActions) {
			// On a revisit, only the auto-playing items that don't always play are skipped; the
			// other opening actions run again.
			if (!firstVisit && isAutoPlayOnlyOnFirstVisit(action)) {
				continue;
			}
			if (action.getAnimationAutoStart() != null) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// The runnable removes itself, so pendingPageActions holds only actions
						// still waiting and leaveCurrentPage cancels just those.
						pendingPageActions.remove(this);
						// The page is passed on, so the action uses the variables of the page that
						// scheduled it.
						processAction(action, null, null, page);
					}
				};
				pendingPageActions.add(runnable);
				// The delay is in seconds: an auto-start of 1.5 waits 1500 ms.
				handler.postDelayed(runnable, (long) (action.getAnimationAutoStart().floatValue() * 1000.0f));
			} else {
				processAction(action, null, null, page);
			}
		}
	}

	/**
	 * A video counts only when the action itself is an auto-play one, and then only if its item is
	 * not set to auto-play always. An audio counts for any play action whose item auto-plays but
	 * not always; items of other types never count.
	 */
	private boolean isAutoPlayOnlyOnFirstVisit(BaseCatalogAction action) {
		BasePageItem item = null;
		if (action instanceof PlayVideoAction && ((PlayVideoAction) action).isAutoPlay()) {
			item = interactiveCatalog.getPageItemsHash().get(((PlayVideoAction) action).getItemId());
		} else if (action instanceof PlayAudioAction) {
			item = interactiveCatalog.getPageItemsHash().get(((PlayAudioAction) action).getItemId());
		}
		if (item instanceof PageVideoItem) {
			return !((PageVideoItem) item).isAutoPlayAlways();
		}
		return item instanceof PageAudioItem && ((PageAudioItem) item).isAutoPlay() && !((PageAudioItem) item).isAutoPlayAlways();
	}

	/**
	 * The new page slides in from the right (FLIP_LEFT) or from the left (FLIP_RIGHT), or fades in
	 * (EASE_OUT), for the action's duration in seconds.
	 */
	private void animatePageChange(BaseCatalogAction action) {
		if (action == null || action.getAnimationType() == null || action.getAnimationType() == ActionAnimationType.NONE) {
			return;
		}
		Animation animation;
		if (action.getAnimationType() == ActionAnimationType.FLIP_LEFT) {
			// The new content starts one parent width to the right and slides to its place, and
			// the FLIP_RIGHT branch mirrors it from the left.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f, 0, 0f, 0, 0f);
		} else if (action.getAnimationType() == ActionAnimationType.FLIP_RIGHT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f, 0, 0f, 0, 0f);
		} else {
			// Any other animation type, EASE_OUT among them, fades in.
			animation = new AlphaAnimation(0f, 1f);
		}
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(getAnimationDurationMillis(action));
		zoomableLayout.startAnimation(animation);
	}

	private long getAnimationDurationMillis(BaseCatalogAction action) {
		// Seconds to milliseconds, 0.5 giving 500 ms; with no duration set the default is one
		// second.
		return action.getAnimationDuration() != null ? (long) (action.getAnimationDuration().floatValue() * 1000.0f) : 1000L;
	}

	/**
	 * Layers of the page for the current orientation, the ones the renderer shows.
	 */
	private ArrayList<CatalogPageLayer> getCurrentLayers(CatalogPage page) {
		// The adaptable magazine uses its universal layers whatever the orientation.
		if (InteractiveCatalogNavigationType.MAGAZINE_2x1_ADAPTABLE.equals(interactiveCatalog.getNavigationType())) {
			return page.getUniversalLayers();
		}
		return COIUIUtils.isCurrentOrientationForCatalogPageLandscape(this, page) ? page.getHorizontalLayers() : page.getVerticalLayers();
	}

	/**
	 * View of type viewClass rendered for the item itemId on screen, or null.
	 */
	private <T extends View> T findItemView(Long itemId, Class<T> viewClass) {
		// A null item id finds nothing, without searching.
		return itemId != null ? findItemView(itemId, viewClass, zoomableLayout) : null;
	}

	/**
	 * A depth-first search in child order returns the first view that has the class and carries a
	 * page item with that id. A matching view's children are not searched, while every other group
	 * is descended.
	 */
	private <T extends View> T findItemView(Long itemId, Class<T> viewClass, ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			if (viewClass.isInstance(view) && view.getTag() instanceof BasePageItem && itemId.equals(((BasePageItem) view.getTag()).getItemId())) {
				return viewClass.cast(view);
			}
			if (view instanceof ViewGroup) {
				T found = findItemView(itemId, viewClass, (ViewGroup) view);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/* Actions */

	@Override
	public void imageButtonClicked(View imageViewThatWasClicked) {
		// Only views tagged with their page item can run actions.
		if (imageViewThatWasClicked.getTag() instanceof BasePageItem) {
			processAllActions((BasePageItem) imageViewThatWasClicked.getTag(), imageViewThatWasClicked);
		}
	}

	/**
	 * Runs the actions of the item's events in order (tap actions, or puzzle-finished ones).
	 */
	@Override
	public void processAllActions(BasePageItem clickedItem, View sender) {
		// The page is taken before any action runs, so actions after a page change still use the
		// page that was tapped.
		CatalogPage page = currentPage;
		for (ActionEventType eventType : new ActionEventType[] { ActionEventType.EVENT_TOUCH, ActionEventType.PUZZLE_FINISHED }) {
			ArrayList<BaseCatalogAction> actions = clickedItem.getActionsForEvent().get(eventType);
			if (actions != null) {
				// A copy is iterated, so an action that changes the item's list can't throw
				// ConcurrentModificationException in the loop.
				for (BaseCatalogAction action : new ArrayList<BaseCatalogAction>(actions)) {
					processAction(action, clickedItem, sender, page);
				}
			}
		}
	}

	/**
	 * A link "cointeractive://actionbutton/NAME" of a web item runs the actions of the item named NAME
	 * on the page.
	 */
	@Override
	public void processActionsForButton(PageBrowserItemView buttonsWrapperView, String action) {
		// Only the current-orientation layers of the pages on screen are searched, and the first
		// item whose name or logical name matches is the only one run.
		for (CatalogPage page : shownPages) {
			for (CatalogPageLayer layer : getCurrentLayers(page)) {
				for (BasePageItem item : layer.getItems()) {
					if (action.equals(item.getItemName()) || action.equals(item.getLogicalName())) {
						processAllActions(item, buttonsWrapperView);
						return;
					}
				}
			}
		}
	}

	/**
	 * Runs one catalog action. pageItem and sender are the item and view that fired it (null for
	 * automatic, voice and key actions); catalogPage is the page whose variables it uses (the current
	 * page when null).
	 */
	public void processAction(BaseCatalogAction action, BasePageItem pageItem, View sender, CatalogPage catalogPage) {
		// Actions can arrive before the catalog is built, during first-run unpacking, or from
		// delayed runnables after finishing; both cases are ignored.
		if (interactiveCatalog == null || isFinishing()) {
			return;
		}
		CatalogPage page = catalogPage != null ? catalogPage : currentPage;
		LogUtils.d("processAction " + action);

		if (action instanceof GoToPageAction) {
			Integer numPage = ((GoToPageAction) action).getNumPage();
			// An action without a page number does nothing, and an out-of-range one is dropped by
			// goToPage.
			if (numPage != null) {
				goToPage(numPage, action);
			}
		} else if (action instanceof GoToNextViewAction) {
			goForwardInHistory(action);
		} else if (action instanceof GoToPreviousViewAction) {
			goBackInHistory(action);
		} else if (action instanceof ShowHideAction) {
			showHideItem((ShowHideAction) action);
		} else if (action instanceof GoToStateAction) {
			// Every item action needs its view on screen now; when findItemView gives null, the
			// action is silently skipped.
			MultiStateObjectItemView view = findItemView(((GoToStateAction) action).getItemId(), MultiStateObjectItemView.class);
			if (view != null) {
				view.setState(((GoToStateAction) action).getStateName());
			}
		} else if (action instanceof GoToNextStateAction) {
			MultiStateObjectItemView view = findItemView(((GoToNextStateAction) action).getItemId(), MultiStateObjectItemView.class);
			if (view != null) {
				view.goToNextState(((GoToNextStateAction) action).isStopInLast());
			}
		} else if (action instanceof GoToPreviousStateAction) {
			MultiStateObjectItemView view = findItemView(((GoToPreviousStateAction) action).getItemId(), MultiStateObjectItemView.class);
			if (view != null) {
				view.goToPreviousState(((GoToPreviousStateAction) action).isStopInFirst());
			}
		} else if (action instanceof CompositionTileChangeModeRotationAction) {
			CompositionTilesView view = findItemView(((CompositionTileChangeModeRotationAction) action).getCompositionTilesItemId(), CompositionTilesView.class);
			if (view != null) {
				view.setModeRotation();
			}
		} else if (action instanceof CompositionTileSetCurrentTileAction) {
			CompositionTileSetCurrentTileAction tileAction = (CompositionTileSetCurrentTileAction) action;
			CompositionTilesView view = findItemView(tileAction.getCompositionTilesItemId(), CompositionTilesView.class);
			// getTileWithCode returns null for a null view, so a non-null tile also means the view
			// is non-null.
			PageCompositionTilesTileItem tile = getTileWithCode(view, tileAction.getTileCode());
			if (tile != null) {
				view.setChangeModeTileWithTile(tile);
			}
		} else if (action instanceof CompositionTileSetCurrentTilesAction) {
			CompositionTileSetCurrentTilesAction tilesAction = (CompositionTileSetCurrentTilesAction) action;
			CompositionTilesView view = findItemView(tilesAction.getCompositionTilesItemId(), CompositionTilesView.class);
			PageCompositionTilesTileItem tile = getTileWithCode(view, tilesAction.getTileCode());
			if (tile != null) {
				view.setCurrentTiles(tile);
			}
		} else if (action instanceof PlayAudioAction) {
			AudioContainerView view = findItemView(((PlayAudioAction) action).getItemId(), AudioContainerView.class);
			// An audio that goes on across pages is not restarted when it is already playing
			if (view != null && !(((PlayAudioAction) action).isPlayOnlyIfStopped() && view.isPlaying())) {
				view.playAudio();
			}
		} else if (action instanceof PauseAudioAction) {
			AudioContainerView view = findItemView(((PauseAudioAction) action).getItemId(), AudioContainerView.class);
			if (view != null) {
				view.pauseAudio();
			}
		} else if (action instanceof ResumeAudioAction) {
			AudioContainerView view = findItemView(((ResumeAudioAction) action).getItemId(), AudioContainerView.class);
			if (view != null) {
				view.resumeAudio();
			}
		} else if (action instanceof StopAudioAction) {
			AudioContainerView view = findItemView(((StopAudioAction) action).getItemId(), AudioContainerView.class);
			if (view != null) {
				view.stopAudio();
			}
		} else if (action instanceof PlayVideoAction) {
			VideoContainerView view = findItemView(((PlayVideoAction) action).getItemId(), VideoContainerView.class);
			if (view != null) {
				view.playVideo();
			}
		} else if (action instanceof PauseVideoAction) {
			VideoContainerView view = findItemView(((PauseVideoAction) action).getItemId(), VideoContainerView.class);
			if (view != null) {
				view.pauseVideo();
			}
		} else if (action instanceof ResumeVideoAction) {
			VideoContainerView view = findItemView(((ResumeVideoAction) action).getItemId(), VideoContainerView.class);
			if (view != null) {
				view.resumeVideo();
			}
		} else if (action instanceof StopVideoAction) {
			VideoContainerView view = findItemView(((StopVideoAction) action).getItemId(), VideoContainerView.class);
			if (view != null) {
				view.stopVideo();
			}
		} else if (action instanceof SetValueAction) {
			// IOManager tells the text fields and conditional properties bound to the variable
			SetValueAction valueAction = (SetValueAction) action;
			if (valueAction.getVariable() != null) {
				// Values live per page, so the same variable name on two pages keeps two values.
				IOManager.getInstance().setVariableValueForCatalogPage(valueAction.getVariable(), valueAction.getValue(), page);
			}
		} else if (action instanceof AddValueAction) {
			AddValueAction valueAction = (AddValueAction) action;
			if (valueAction.getVariable() != null) {
				IOManager.getInstance().addVariableValueForCatalogPage(valueAction.getVariable(), valueAction.getValue(), page);
			}
		} else if (action instanceof SubstractValueAction) {
			SubstractValueAction valueAction = (SubstractValueAction) action;
			if (valueAction.getVariable() != null) {
				IOManager.getInstance().substractVariableValueForCatalogPage(valueAction.getVariable(), valueAction.getValue(), page);
			}
		} else if (action instanceof ShowWebAction) {
			showWeb((ShowWebAction) action);
		} else if (action instanceof OpenCatalogAction) {
			// The library screen that opened this viewer opens the other catalog
			Intent data = new Intent();
			data.putExtra(RESULT_EXTRA_OPEN_CATALOG_ID, ((OpenCatalogAction) action).getCatalogId());
			setResult(RESULT_OPEN_CATALOG, data);
			finish();
		} else if (action instanceof ExitCatalogAction) {
			finish();
		} else if (action instanceof StartAutoPlayAction) {
			// Starts the delays of the page on screen, not of the page passed in.
			autoPlayManager.startDelaysForPage(currentPage);
		} else if (action instanceof StopAutoPlayAction) {
			autoPlayManager.stop();
		} else if (action instanceof ToggleAutoPlayAction) {
			autoPlayManager.toggleDelays();
		} else if (action instanceof ToggleMenuAction) {
			toogleActionBar();
		} else if (action instanceof SharePageAction) {
			sharePage();
		} else if (action instanceof ShareImageAction) {
			shareImage();
		} else if (action instanceof SaveImageAction) {
			saveImage();
		} else if (action instanceof AddEventToCalendarAction) {
			addEventToCalendar((AddEventToCalendarAction) action);
		} else if (action instanceof ReloadPageAction) {
			// showPage is called directly because goToPage would skip the page already shown; the
			// history stays as it was.
			showPage(currentPageNumber, action);
		} else if (action instanceof StartBucketAction) {
			// The bucket paints with the colour shown under the item that started it
			Integer color = getColorUnderView(sender);
			if (color != null) {
				bucketManager.startBucketWithColor(color);
			}
		} else if (action instanceof StopBucketAction) {
			bucketManager.stopBucket();
		} else if (action instanceof ClearCanvasAction) {
			// Every canvas on the shown pages is cleared, not just one.
			for (DrawingBookActivity drawingBook : getShownDrawingBooks()) {
				drawingBook.clearCanvas();
			}
		} else if (action instanceof SetCanvasColorAction) {
			// The canvas draws with the colour shown under the item that set it
			Integer color = getColorUnderView(sender);
			if (color != null) {
				for (DrawingBookActivity drawingBook : getShownDrawingBooks()) {
					drawingBook.changeColor(color);
				}
			}
		} else if (action instanceof SetCanvasStrokeAction) {
			for (DrawingBookActivity drawingBook : getShownDrawingBooks()) {
				drawingBook.changeStrokeWidth(((SetCanvasStrokeAction) action).getStrokeWidth());
			}
		} else {
			// Action types not listed here are only logged.
			LogUtils.d("Accion inesperada " + action);
		}
	}

	/**
	 * Hidden items become INVISIBLE, as the conditional properties leave them. With easeOut the item
	 * fades out or in for the action's duration.
	 */
	private void showHideItem(ShowHideAction action) {
		if (action.getItemId() == null) {
			return;
		}
		final View view = COIUIUtils.searchViewWithItemIdFromViewGroup(action.getItemId(), zoomableLayout);
		if (view == null) {
			return;
		}
		if (!action.isEaseOut()) {
			// Without easeOut the change is immediate.
			CatalogViewerUtils.changeVisibilityView(view, action.isHide() ? View.INVISIBLE : View.VISIBLE);
		} else if (action.isHide()) {
			Animation animation = new AlphaAnimation(1f, 0f);
			animation.setDuration(getAnimationDurationMillis(action));
			// The view is made invisible only when the fade ends, so it stays visible while it
			// fades.
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					CatalogViewerUtils.changeVisibilityView(view, View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			view.startAnimation(animation);
		} else {
			// It becomes visible before the fade-in starts, or the animation could not be seen.
			CatalogViewerUtils.changeVisibilityView(view, View.VISIBLE);
			Animation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(getAnimationDurationMillis(action));
			view.startAnimation(animation);
		}
	}

	private PageCompositionTilesTileItem getTileWithCode(CompositionTilesView view, String tileCode) {
		// A missing view or code gives null; otherwise the first tile whose code matches wins.
		if (view != null && tileCode != null) {
			for (PageCompositionTilesTileItem tile : view.getPageCompositionTilesItem().getTiles()) {
				if (tileCode.equals(tile.getCode())) {
					return tile;
				}
			}
		}
		return null;
	}

	/**
	 * Canvas fragments of the canvas items on screen; CatalogPageRenderer tags each with its item
	 * name.
	 */
	private ArrayList<DrawingBookActivity> getShownDrawingBooks() {
		ArrayList<DrawingBookActivity> drawingBooks = new ArrayList<DrawingBookActivity>();
		for (CatalogPage page : shownPages) {
			for (CatalogPageLayer layer : getCurrentLayers(page)) {
				for (BasePageItem item : layer.getItems()) {
					if (item instanceof PageCanvasItem) {
						// A canvas item without a fragment under its name, or with one of another
						// type, is skipped.
						Fragment fragment = getFragmentManager().findFragmentByTag(item.getItemName());
						if (fragment instanceof DrawingBookActivity) {
							drawingBooks.add((DrawingBookActivity) fragment);
						}
					}
				}
			}
		}
		return drawingBooks;
	}

	/**
	 * Colour drawn on screen at the centre of the view (a colour swatch of the page), or null.
	 */
	private Integer getColorUnderView(View view) {
		Rect rect = new Rect();
		// A null view, or one with no part on screen, gives no colour.
		if (view == null || !view.getGlobalVisibleRect(rect)) {
			return null;
		}
		// The whole root is captured on every call, so each colour pick costs a full screen
		// bitmap.
		Bitmap screen = COIUIUtils.getBitmapFromView(rootLayout);
		if (screen == null) {
			return null;
		}
		int[] rootLocation = new int[2];
		rootLayout.getLocationInWindow(rootLocation);
		// The visible rect is in window coordinates, so the root's place in the window is
		// subtracted and the result is clamped into the bitmap. A centre at (300, 500) with the
		// root at (0, 75) reads pixel (300, 425).
		int x = Math.max(0, Math.min(screen.getWidth() - 1, rect.centerX() - rootLocation[0]));
		int y = Math.max(0, Math.min(screen.getHeight() - 1, rect.centerY() - rootLocation[1]));
		return screen.getPixel(x, y);
	}

	private void showWeb(ShowWebAction action) {
		if (StringUtils.isEmpty(action.getUrl())) {
			return;
		}
		Intent intent;
		// An outside URL goes to whatever app handles ACTION_VIEW; any other opens in the app's
		// own browser activity with navigation shown.
		if (action.isOpenOutside()) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.getUrl()));
		} else {
			intent = new Intent(this, BrowserActivity.class);
			intent.putExtra(BrowserActivity.EXTRA_URL, action.getUrl());
			intent.putExtra(BrowserActivity.EXTRA_TITLE, action.getTitle());
			// The title bar is shown only when the action has a title.
			intent.putExtra(BrowserActivity.EXTRA_SHOW_TITLE, action.getTitle() != null);
			intent.putExtra(BrowserActivity.EXTRA_SHOW_NAVIGATION_BAR, true);
			intent.putExtra(BrowserActivity.EXTRA_LIBRARY_LOAD_INFO, libraryLoadInfo);
		}
		startActivity(intent);
	}

	private void addEventToCalendar(AddEventToCalendarAction action) {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setData(CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.Events.TITLE, action.getTitle());
		intent.putExtra(CalendarContract.Events.DESCRIPTION, action.getEventDescription());
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, action.getEventAddress());
		// Times are passed as milliseconds since the epoch and left out when the date is null.
		if (action.getStartDate() != null) {
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, action.getStartDate().getTime());
		}
		if (action.getEndDate() != null) {
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, action.getEndDate().getTime());
		}
		startActivity(intent);
	}

	/* Share and save */

	private String getPageLabel() {
		// Gives "Catalog/Page", or "Catalog/" when no page is shown, as the analytics label and
		// the gallery image title.
		return String.format("%s/%s", interactiveCatalog.getTitle(), currentPage != null ? currentPage.getTitle() : "");
	}

	/**
	 * Shares the catalog's social text and link; a catalog without them shares the image of the page.
	 */
	private void sharePage() {
		String text = StringUtils.getStringNullSafe(libraryCatalog.getSocialShareText());
		if (!StringUtils.isEmpty(libraryCatalog.getSocialShareUrl())) {
			// The URL is added after the text with a space, or stands alone when there is no text;
			// text T with URL U shares "T U".
			text = StringUtils.isEmpty(text) ? libraryCatalog.getSocialShareUrl() : String.format("%s %s", text, libraryCatalog.getSocialShareUrl());
		}
		// The share is tracked before the choice between text and image, so the image fallback is
		// tracked too.
		COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("VIEWER", "SHARE_PAGE", getPageLabel());
		if (StringUtils.isEmpty(text)) {
			shareImage();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The subject is the social share title, or the catalog title when there is none.
		intent.putExtra(Intent.EXTRA_SUBJECT, !StringUtils.isEmpty(libraryCatalog.getSocialShareTitle()) ? libraryCatalog.getSocialShareTitle() : interactiveCatalog.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, I18nUtils.getTranslatedResource(R.string.TR_COMPARTIR)));
	}

	private void shareImage() {
		// A null URI means the error was already shown, so nothing more happens.
		Uri imageUri = insertPageImageInGallery();
		if (imageUri != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			startActivity(Intent.createChooser(intent, I18nUtils.getTranslatedResource(R.string.TR_COMPARTIR)));
		}
	}

	private void saveImage() {
		if (insertPageImageInGallery() != null) {
			Toast.makeText(this, I18nUtils.getTranslatedResource(R.string.TR_IMAGEN_GUARDADA), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Image of the screen (the page as it is seen) stored in the device's gallery, or null after
	 * showing the error.
	 */
	private Uri insertPageImageInGallery() {
		Bitmap bitmap = COIUIUtils.getBitmapFromView(rootLayout);
		// insertImage gives null when it fails, and a failed capture skips it; both cases end in
		// the error message.
		String url = bitmap != null ? MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, getPageLabel(), null) : null;
		if (url == null) {
			showErrorMessage(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_AL_CAPTURAR_LA_PANTALLA));
			return null;
		}
		return Uri.parse(url);
	}

	/* Members used by the item helpers */

	public View getRootLayout() {
		return rootLayout;
	}

	/**
	 * Container of the (left) page's item views.
	 */
	public ViewGroup getCurrentPageContainerView() {
		return (ViewGroup) zoomableLayout.getChildAt(0);
	}

	/**
	 * While the bucket is on, a touch released on an image of the page fills the area under it; the
	 * touch goes on to the page as well.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (bucketManager != null && bucketManager.isBucketActive() && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			// The release point is turned from screen coordinates into coordinates inside the page
			// container: a raw (400, 600) with the container at (0, 150) becomes (400, 450).
			int[] base = new int[2];
			getCurrentPageContainerView().getLocationOnScreen(base);
			// A copy is changed and recycled, so the event dispatched below keeps its original
			// coordinates.
			MotionEvent pageEvent = MotionEvent.obtain(ev);
			pageEvent.setLocation(ev.getRawX() - base[0], ev.getRawY() - base[1]);
			bucketManager.handleTouch(pageEvent);
			pageEvent.recycle();
		}
		// The event is always dispatched as usual, so page items get the touch as well.
		return super.dispatchTouchEvent(ev);
	}

	/* Gestures */

	@Override
	public void onLeftToRight() {
		// A left-to-right swipe goes back a page, as a right-to-left one goes forward.
		if (canChangePageBySwipe(false)) {
			goToPreviousPage();
		}
	}

	@Override
	public void onRightToLeft() {
		if (canChangePageBySwipe(false)) {
			goToNextPage();
		}
	}

	@Override
	public void onBottomToTop() {
		// Vertical swipes turn pages only on pages with a vertical scroll pager, upward going
		// forward.
		if (canChangePageBySwipe(true)) {
			goToNextPage();
		}
	}

	@Override
	public void onTopToBottom() {
		if (canChangePageBySwipe(true)) {
			goToPreviousPage();
		}
	}

	/**
	 * Pages turn by horizontal swipes, or by vertical ones on pages with a vertical pager, unless the
	 * page (or else the catalog) disables changing page.
	 */
	private boolean canChangePageBySwipe(boolean verticalSwipe) {
		if (currentPage == null || videoInFullScreen) {
			return false;
		}
		boolean landscape = COIUIUtils.isCurrentOrientationForCatalogPageLandscape(this, currentPage);
		// The page's own mode for the current orientation wins; the catalog's mode applies only
		// when the page has none.
		ChangePageMode changePageMode = landscape ? currentPage.getHorizontalChangePageMode() : currentPage.getVerticalChangePageMode();
		if (changePageMode == null) {
			changePageMode = libraryCatalog.getChangePageMode();
		}
		boolean verticalPager = landscape ? currentPage.isHorizontalPageVerticalScrollPager() : currentPage.isVerticalPageVerticalScrollPager();
		// On a page with a vertical pager only vertical swipes turn pages, on other pages only
		// horizontal ones, and a DISABLED mode blocks both.
		return !ChangePageMode.DISABLED.equals(changePageMode) && verticalSwipe == verticalPager;
	}

	/**
	 * With tap navigation a tap on a side turns the page; any other tap shows or hides the menu.
	 */
	@Override
	public boolean onTapUp(MotionEvent e) {
		if (currentPage == null || videoInFullScreen) {
			// The tap is consumed and ignored while there is no page or a full-screen video has
			// it.
			return true;
		}
		boolean landscape = COIUIUtils.isCurrentOrientationForCatalogPageLandscape(this, currentPage);
		Boolean tapNavigation = landscape ? currentPage.getEnableTapNavigationHorizontal() : currentPage.getEnableTapNavigationVertical();
		if (tapNavigation == null) {
			// The catalog's setting applies only when the page sets none for this orientation.
			tapNavigation = libraryCatalog.isEnableTapNavigation();
		}
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Raw screen x is measured against the display width. On a screen 1080 px wide a tap left
		// of 216 goes back, right of 864 goes forward, and anything between shows or hides the
		// action bar.
		if (tapNavigation && e.getRawX() < screenWidth * TAP_NAVIGATION_SIDE) {
			goToPreviousPage();
		} else if (tapNavigation && e.getRawX() > screenWidth * (1f - TAP_NAVIGATION_SIDE)) {
			goToNextPage();
		} else {
			toogleActionBar();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys named by the page's actions run those actions
		String coiKey = BaseCatalogAction.convertKeyEventToCOIKey(event);
		if (coiKey != null && currentPage != null) {
			ArrayList<BaseCatalogAction> actions = currentPage.getActionsForCOIKey(coiKey, this);
			if (actions.size() > 0) {
				for (BaseCatalogAction action : actions) {
					processAction(action, null, null, currentPage);
				}
				// The key is consumed only when the page had actions for it.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back closes the search, then, when the catalog's back button goes to the previous page, goes
	 * back through the pages seen; otherwise it closes the catalog.
	 */
	@Override
	protected void handleBackButton() {
		// An open search is closed first and takes the whole back press.
		if (hideSearch()) {
			return;
		}
		// Going back through the history needs the PREVIOUS_PAGE mode and an earlier page to go
		// to; at the first page, back closes the catalog as usual.
		if (libraryCatalog != null && AndroidBackButtonMode.PREVIOUS_PAGE.equals(libraryCatalog.getAndroidBackButtonMode())
				&& !historyManager.isFirstPage()) {
			goBackInHistory(null);
			return;
		}
		super.handleBackButton();
	}

	/* Video */

	@Override
	public void videoStarted(VideoContainerView videoContainerView, boolean inFullScreen) {
		// Whether the video started in full screen comes from the view.
		videoInFullScreen = inFullScreen;
	}

	@Override
	public void videoStopped(VideoContainerView videoContainerView) {
		videoInFullScreen = false;
	}

	/**
	 * A full-screen video hides the menu and takes the gestures until it ends.
	 */
	@Override
	public void videoWillStartFullScreen(VideoContainerView videoContainerView) {
		videoInFullScreen = true;
		hideActionBar();
	}

	@Override
	public void videoWillEndFullScreen(VideoContainerView videoContainerView) {
		videoInFullScreen = false;
	}

	/* Menus */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu can be built while the catalog is still unpacking; it stays empty until
		// customizeUIWithLibraryInfo invalidates it once the catalog is loaded.
		if (interactiveCatalog == null) {
			return true;
		}
		if (libraryCatalog.isShowIndexButton()) {
			// The index item uses MENU_ITEM_INDEX, which onOptionsItemSelected checks for.
			MenuItem indexItem = menu.add(Menu.NONE, MENU_ITEM_INDEX, Menu.NONE, I18nUtils.getTranslatedResource(R.string.TR_INDICE));
			indexItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		getMenuInflater().inflate(R.menu.menu_one_item, menu);
		MenuItem viewerMenuItem = menu.findItem(R.id.action_single);
		Bitmap icon = GenericUtils.changeResourceColor(this, R.drawable.ic_action_more, getThemeToolbarTintSecondaryColor());
		viewerMenuItem.setIcon(new BitmapDrawable(getResources(), icon));
		// The viewer menu button shows only when the catalog allows it and the viewer menu has at
		// least one item.
		viewerMenuItem.setVisible(libraryCatalog.isShowCatalogMenu()
				&& new MenuTextManagerAdapter(this, interactiveCatalog).getMenuItemsForMenuType("MENU_TYPE_VIEWER").size() > 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_single) {
			// The fragment reports entries to onListItemSelected and page picks to
			// onPageChangedFromIndex.
			MenuManagerFragment fragment = MenuManagerFragment.newInstance("MENU_TYPE_VIEWER", currentPageNumber, interactiveCatalog);
			fragment.setListener(this);
			fragment.setPageListener(this);
			fragment.show(getSupportFragmentManager(), MENU_MANAGER_TAG);
		} else if (id == MENU_ITEM_INDEX) {
			showIndex();
		} else if (id == android.R.id.home) {
			// The up button closes the catalog
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * A catalog whose index is one of its pages goes to that page; the others list their index pages.
	 */
	private void showIndex() {
		if (InteractiveCatalogIndexType.CATALOG_PAGE.equals(interactiveCatalog.getIndexType())) {
			if (interactiveCatalog.getIndexPageNumber() != null) {
				goToPage(interactiveCatalog.getIndexPageNumber(), null);
			}
			return;
		}
		// Index entries of a catalog without its own index are made from the pages on first use
		for (int i = 0; i < interactiveCatalog.getNumberOfIndexPages(); i++) {
			interactiveCatalog.getIndexPage(i);
		}
		// The index opens with the current page passed and reports the picked page back to
		// onPageChangedFromIndex.
		MenuManagerFragment fragment = MenuManagerFragment.newInstance(currentPageNumber, interactiveCatalog);
		fragment.setPageListener(this);
		fragment.show(getSupportFragmentManager(), MENU_MANAGER_TAG);
	}

	/**
	 * Entries of the viewer menu; the keys are the translated labels.
	 */
	@Override
	public void onListItemSelected(String listId, String key) {
		// Entries are told apart by their translated labels, so each key must equal the label in
		// the current language. The bookmark entries expect a page to be shown.
		if (key.equals(I18nUtils.getTranslatedResource(R.string.TR_BUSCAR))) {
			showSearch();
		} else if (key.equals(I18nUtils.getTranslatedResource(R.string.TR_COMPARTIR))) {
			sharePage();
		} else if (key.equals(I18nUtils.getTranslatedResource(R.string.TR_MARCAR_PAGINA))) {
			// The checks keep a page from being bookmarked twice or unbookmarked when it has no
			// bookmark.
			if (!currentPage.isBookmarked()) {
				currentPage.addBookmark();
			}
			// The bookmark is tracked even when the page already had one.
			COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("VIEWER", "BOOKMARK_PAGE", getPageLabel());
		} else if (key.equals(I18nUtils.getTranslatedResource(R.string.TR_DESMARCAR_PAGINA))) {
			if (currentPage.isBookmarked()) {
				currentPage.removeBookmark();
			}
		}
	}

	@Override
	public void onPageChangedFromIndex(CatalogIndexPage catalogIndexPage) {
		goToPage(catalogIndexPage.getNumPage(), null);
	}

	@Override
	public void onPageChangedFromSearch(CatalogIndexPage catalogIndexPage) {
		goToPage(catalogIndexPage.getNumPage(), null);
	}

	/* Search */

	private void showSearch() {
		CatalogSearchFragment searchFragment = (CatalogSearchFragment) getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_TAG);
		// The container is shown before the fragment is added into it.
		searchContainer.setVisibility(View.VISIBLE);
		if (searchFragment == null) {
			searchFragment = new CatalogSearchFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.catalog_viewer_search_container, searchFragment, SEARCH_FRAGMENT_TAG).commit();
			// Runs the add now, so the new fragment is attached before focusSearch is called on
			// it.
			getSupportFragmentManager().executePendingTransactions();
		}
		searchFragment.focusSearch();
	}

	/**
	 * Closes the search panel, sending the searched text to analytics; false when it was not open.
	 */
	private boolean hideSearch() {
		CatalogSearchFragment searchFragment = (CatalogSearchFragment) getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_TAG);
		if (searchFragment == null) {
			return false;
		}
		// Analytics go out while the fragment still holds the searched text, before it is removed.
		searchFragment.sendAnalytics();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard used by the search is closed along with the panel.
		imm.hideSoftInputFromWindow(searchContainer.getWindowToken(), 0);
		getSupportFragmentManager().beginTransaction().remove(searchFragment).commit();
		// Runs the removal now, so an immediate second back press no longer finds the fragment by
		// tag and closes the catalog instead.
		getSupportFragmentManager().executePendingTransactions();
		searchContainer.setVisibility(View.GONE);
		return true;
	}

	@Override
	public void openCatalogPageFromSearch(CatalogIndexPage catalogIndexPage) {
		// The panel closes before the page changes.
		hideSearch();
		onPageChangedFromSearch(catalogIndexPage);
	}

	@Override
	public InteractiveCatalog getInteractiveCatalog() {
		return interactiveCatalog;
	}

	/* Life cycle */

	@Override
	public void onResume() {
		super.onResume();

		// Notificaciones
		if (COInteractiveViewerApplication.getInstance().areEnabledNotifications()) {
			// Registered only when notifications are enabled; onPause checks the same setting
			// before unregistering.
			LocalBroadcastManager.getInstance(this).registerReceiver(notificationMessageReceiver,
					new IntentFilter(COInteractiveViewerApplication.getInstance().getNewNotificationIntentName()));
		}
		deviceCommandActivityBroadcastReceiverHelper.registerForDeviceCommands();

		// currentPage is still null while the first-run unpacking goes on, and then resuming
		// touches nothing.
		if (currentPage != null) {
			// Metemos en el status actual que estoy en el visor
			COInteractiveViewerApplication.getInstance().getCurrentViewerStatus().setOnCatalogViewer(currentPage);
			if (speechRecognitionHelper != null) {
				// Voice recognition is restarted here because onPause stops it.
				speechRecognitionHelper.startSpeechRecognition(currentPage.getVoiceTriggerActions(this));
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (COInteractiveViewerApplication.getInstance().areEnabledNotifications()) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationMessageReceiver);
		}
		deviceCommandActivityBroadcastReceiverHelper.unregisterForDeviceCommands();

		if (speechRecognitionHelper != null) {
			speechRecognitionHelper.stopSpeechRecognition();
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is set before anything else, so a runnable from the first-run worker that runs
		// later does nothing.
		destroyed = true;
		// Opening actions still waiting are cancelled, so none runs against the destroyed viewer.
		for (Runnable runnable : pendingPageActions) {
			handler.removeCallbacks(runnable);
		}
		pendingPageActions.clear();
		autoPlayManager.stop();
		// Both checks cover a viewer that finished before openCatalog built its catalog and
		// renderer.
		if (screenRenderer != null) {
			screenRenderer.freeResourcesInCatalogClose();
		}
		if (interactiveCatalog != null) {
			interactiveCatalog.clearResources();
		}
		super.onDestroy();
	}

	@Override
	protected void saveState(Bundle outState) {
		// Holds -1 when no page has been shown, which openCatalog turns into page 0.
		outState.putInt(STATE_PAGE_NUMBER, currentPageNumber);
	}

	/* BaseCatalogActivity */

	@Override
	public Library getCurrentLibrary() {
		return library;
	}

	/**
	 * Action bar in the library's colours, titled with the catalog; up closes the catalog when the
	 * catalog shows an exit button.
	 */
	@Override
	protected void customizeUIWithLibraryInfo() {
		configureActionBarAppearance();
		setActionBarTitle(interactiveCatalog.getTitle());
		setUpButton(libraryCatalog.isShowExitButton());
		// Invalidating the menu makes onCreateOptionsMenu run again with the loaded catalog.
		invalidateOptionsMenu();
	}

	/**
	 * A downloaded update of the catalog is opened at the page shown.
	 */
	@Override
	protected void reloadLibrary() {
		// The catalog id and page number are read before the state below is torn down.
		String catalogId = libraryCatalog.getCatalogId();
		int pageNumber = currentPageNumber;
		// currentPage is still set here, so leaving the page frees its renderer resources before
		// the whole catalog is closed.
		leaveCurrentPage();
		screenRenderer.freeResourcesInCatalogClose();
		interactiveCatalog.clearResources();
		currentPage = null;
		// Visited pages are forgotten, so the reloaded pages auto-play as on a first visit.
		visitedPages.clear();
		// The load info's cache is cleared before openCatalog asks it for the cached library.
		libraryLoadInfo.clearCacheInfo();
		openCatalog(catalogId, pageNumber);
	}

	/**
	 * Remote commands for the catalog on screen act on it: a page is shown here and a deletion closes
	 * the viewer. Another catalog opens in a new viewer in place of this one.
	 */
	class DeviceCommandActivityBroadcastReceiverHelperListener extends DefaultDeviceCommandActivityBroadcastReceiverListener {
		public DeviceCommandActivityBroadcastReceiverHelperListener() {
			super(CatalogViewerActivity.this);
			// Opening another catalog from a remote command finishes this viewer first.
			setFinishCurrentActivityBeforeOpeningCatalog(true);
		}

		private boolean isCurrentCatalog(LibraryCatalog catalog) {
			// Both the catalog id and the library id must match, so a catalog with the same id in
			// another library is not the current one; with no catalog loaded nothing matches.
			return libraryCatalog != null && libraryCatalog.getCatalogId().equals(catalog.getCatalogId())
					&& libraryCatalog.getLibrary().getLibraryId().equals(catalog.getLibrary().getLibraryId());
		}

		@Override
		public void openCatalogPage(LibraryCatalog catalog, int numPage) {
			if (isCurrentCatalog(catalog)) {
				// goToPage ignores an out-of-range page and the page already shown.
				goToPage(numPage, null);
			} else {
				// The base listener opens the other catalog, finishing this viewer first as set in
				// the constructor.
				super.openCatalogPage(catalog, numPage);
			}
		}

		@Override
		public void beforeCatalogDeleted(LibraryCatalog catalog) {
			if (isCurrentCatalog(catalog)) {
				// Closing before the deletion keeps the viewer from showing files that are about
				// to go.
				finish();
			}
		}
	}
}
