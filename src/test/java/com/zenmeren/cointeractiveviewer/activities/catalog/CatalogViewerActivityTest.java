/*
 * Starts CatalogViewerActivity on the downloaded cat1 catalog, mostly through Robolectric's
 * ActivityController. Tests then tap items, swipe, press back or use the viewer menu, and check
 * which page or item state results. Most tests use the unchanged infocatalog.xml; some first
 * rewrite the XML text or add catalog settings to switch on a feature. Item ids 1 and 10 tell the
 * cover from page 1. Taps and swipes are built from raw MotionEvents, and the main looper is then
 * idled so delayed gesture handling runs before the assertions.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SelbeNex.app.AppDriver;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.menu.MenuManagerFragment;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.OpenCatalogAction;
import com.zenmeren.cointeractiveviewer.model.library.DownloadedExampleLibrary;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;
import com.zenmeren.cointeractiveviewer.utils.LibraryOpenUtils;
import com.zenmeren.commons.i18n.I18nUtils;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The viewer as the library screen starts it, on the sample library "demo"
 * downloaded the way the downloaders leave it: the library XML copy in its cache folder and the
 * catalog cat1's infocatalog.xml in its catalog folder. Item ids are those of infocatalog.xml: on
 * the cover 2 goes to page 1, 3 sets score to 5, 4 shows score and 5 shows only when score >= 3;
 * page 1 has the image 10 and the button 11 back to the cover.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogViewerActivityTest {

	/**
	 * Set only by start(); tests that open the viewer through AppDriver leave it null, so
	 * closeViewer skips them.
	 */
	private ActivityController<CatalogViewerActivity> controller;

	@After
	public void closeViewer() {
		if (controller != null) {
			// Takes the activity from resumed, where setup() left it, down through the lifecycle
			// in order so each test leaves no live viewer behind.
			controller.pause().stop().destroy();
		}
	}

	private static String resource(String name) {
		return DownloadedExampleLibrary.resource(name);
	}

	private LibraryCatalog downloadedCatalog(String catalogSettings, String catalogXml) throws Exception {
		return DownloadedExampleLibrary.cat1(catalogSettings, catalogXml);
	}

	private LibraryCatalog downloadedCatalog(String catalogSettings) throws Exception {
		// The same catalog with its infocatalog.xml left unchanged; only the settings fragment
		// varies.
		return DownloadedExampleLibrary.cat1(catalogSettings, resource("/library/cat1/infocatalog.xml"));
	}

	/**
	 * Opens the catalog with the intent the library screen uses (LibraryOpenUtils).
	 */
	private CatalogViewerActivity open(LibraryCatalog catalog) {
		return start(LibraryOpenUtils.getOpenCatalogIntent(RuntimeEnvironment.getApplication(), catalog, null));
	}

	private CatalogViewerActivity start(Intent intent) {
		// setup() runs create, start, resume and makes the activity visible, so the page is laid
		// out before the test touches it.
		controller = Robolectric.buildActivity(CatalogViewerActivity.class, intent).setup();
		return controller.get();
	}

	private static View itemView(Activity viewer, long itemId) {
		return COIUIUtils.searchViewWithItemIdFromViewGroup(itemId, (ViewGroup) viewer.findViewById(R.id.catalog_viewer_zoomable_layout));
	}

	/**
	 * A finger tap on the item's view, confirmed once the double-tap time has gone by.
	 */
	private static void tap(Activity viewer, long itemId) {
		View view = itemView(viewer, itemId);
		long time = SystemClock.uptimeMillis();
		// The point (5, 5) is in the view's own coordinates, so the item must be at least 6 pixels
		// each way to be hit. Sending the events straight to the item's view skips hit testing in
		// its parents.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * The list of the viewer menu, opened from the action bar.
	 */
	private static ListView openViewerMenu(CatalogViewerActivity viewer) {
		shadowOf(viewer).clickMenuItem(R.id.action_single);
		// The menu fragment is added by a transaction; running the pending transactions makes it
		// findable by tag right away.
		viewer.getSupportFragmentManager().executePendingTransactions();
		MenuManagerFragment menu = (MenuManagerFragment) viewer.getSupportFragmentManager().findFragmentByTag("MENU_MANAGER");
		// Fails with a NullPointerException if the menu fragment has no dialog yet.
		return (ListView) menu.getDialog().findViewById(R.id.menu_manager_listview);
	}

	/**
	 * A quick one-finger swipe over the screen, from (x1, y1) to (x2, y2).
	 */
	private static void swipe(Activity viewer, float x1, float y1, float x2, float y2) {
		// Events go to the decor view, so they travel through the whole view tree as a real touch
		// would.
		View screen = viewer.getWindow().getDecorView();
		long time = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i < 5; i++) {
			// Four evenly spaced moves at 10 ms steps; from 900 to 100 the x values are 740, 580,
			// 420 and 260, with the up event at 100 after 50 ms.
			screen.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x2, y2, 0));
		// Gives the pager a second to settle its page turn before the assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void assertShowsPage(Activity viewer, int pageNumber) {
		// the cover's background image is item 1, page 1's is item 10
		assertNotNull(itemView(viewer, pageNumber == 0 ? 1 : 10));
		assertNull(itemView(viewer, pageNumber == 0 ? 10 : 1));
	}

	// The default screen, 320x470 pixels, is smaller than the 768x1024 pages: the page is scaled to
	// it whole, and the cover's background, sized 100% x 100%, takes the page's size
	@Test
	public void aPageIsFittedToTheScreenAndAPercentageSizedItemTakesItsSize() throws Exception {
		CatalogViewerActivity viewer = open(downloadedCatalog(""));
		// Runs tasks posted to the main looper, such as a pending layout pass, before the sizes
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		View page = viewer.getCurrentPageContainerView();
		View background = itemView(viewer, 1);

		assertEquals(page.getWidth(), background.getWidth());
		assertEquals(page.getHeight(), background.getHeight());
		Rect shown = new Rect();
		assertTrue(page.getGlobalVisibleRect(shown));
		// Fit scale is min(320/768, 470/1024) = min(0.417, 0.459), so width limits it: the visible
		// page is exactly as wide as the root, and about 427 pixels tall.
		assertEquals(viewer.findViewById(R.id.catalog_viewer_root).getWidth(), shown.width());
	}

	@Test
	public void buttonGoToPageActionShowsThatPage() throws Exception {
		CatalogViewerActivity viewer = open(downloadedCatalog(""));
		assertShowsPage(viewer, 0);

		// Item 2 goes to page 1, so the cover's background must leave the tree.
		tap(viewer, 2);

		assertShowsPage(viewer, 1);
	}

	@Test
	public void setValueActionChangesTheTextFieldBoundToTheVariable() throws Exception {
		CatalogViewerActivity viewer = open(downloadedCatalog(""));
		assertEquals("0", ((TextView) itemView(viewer, 4)).getText().toString());

		tap(viewer, 3);

		// Item 3 sets score to 5, and the text field bound to score follows at once.
		assertEquals("5", ((TextView) itemView(viewer, 4)).getText().toString());
	}

	@Test
	public void conditionalPropertyHidesTheItemUntilItHolds() throws Exception {
		CatalogViewerActivity viewer = open(downloadedCatalog(""));
		// Score starts at 0, so the score >= 3 condition does not hold yet.
		assertFalse(itemView(viewer, 5).isShown());

		tap(viewer, 3);

		assertTrue(itemView(viewer, 5).isShown());
	}

	@Test
	public void orCriterionWithNoOperandThatHoldsHidesTheItem() throws Exception {
		// String.replace changes every AND operator in the XML to OR; with score at 0 no operand
		// holds, so item 5 must stay hidden.
		CatalogViewerActivity viewer = open(downloadedCatalog("", resource("/library/cat1/infocatalog.xml").replace("<operator>AND</operator>", "<operator>OR</operator>")));

		assertFalse(itemView(viewer, 5).isShown());
	}

	// Page 1's button back to the cover also has the trigger key HOME, the keyboard's Home key
	@Test
	public void homeKeyRunsTheActionOfThePageThatNamesIt() throws Exception {
		// AppDriver is used here so the test can send a key; controller stays null and the @After
		// step does nothing.
		AppDriver driver = new AppDriver();
		Activity viewer = driver.start(LibraryOpenUtils.getOpenCatalogIntent(RuntimeEnvironment.getApplication(), downloadedCatalog(""), null));
		tap(viewer, 2);

		driver.key("MOVE_HOME");

		assertShowsPage(viewer, 0);
	}

	// cat1 listens for voice, and the cover's button setting score to 5 has the sentence FIVE POINTS
	@Test
	public void heardTriggerSentenceRunsItsAction() throws Exception {
		AppDriver driver = new AppDriver();
		Activity viewer = driver.start(LibraryOpenUtils.getOpenCatalogIntent(RuntimeEnvironment.getApplication(), downloadedCatalog(""), null));

		// say must report true, and the spoken sentence must then run the same set-score action as
		// tapping item 3.
		assertTrue(driver.say("five points"));

		assertEquals("5", ((TextView) itemView(viewer, 4)).getText().toString());
	}

	@Test
	public void searchFromTheViewerMenuFindsAPageByItsText() throws Exception {
		// A catalog with text search: its search database beside infocatalog.xml, one row per page
		LibraryCatalog catalog = downloadedCatalog("<enableTextSearch>true</enableTextSearch>",
				resource("/library/cat1/infocatalog.xml").replace("<zoomMode>", "<verticalTextSearchPath>search.db</verticalTextSearchPath><zoomMode>"));
		// Created after the catalog folder exists and before the viewer opens, so the viewer finds
		// search.db beside infocatalog.xml.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(catalog.getLocalBaseDir(), "search.db"), null);
		// An FTS4 table with one row per page; pagenumber is the page a result leads to.
		db.execSQL("CREATE VIRTUAL TABLE page_search USING fts4(pagenumber, pagetitle, pagetext, pageoriginaltext)");
		db.execSQL("INSERT INTO page_search VALUES (0, 'cover', 'welcome to the catalog', 'Welcome to the catalog')");
		db.execSQL("INSERT INTO page_search VALUES (1, 'second page', 'red sofas on sale', 'Red sofas on sale')");
		db.close();
		CatalogViewerActivity viewer = open(catalog);

		ListView menuList = openViewerMenu(viewer);
		// The search entry must be the first entry of the menu.
		assertEquals(I18nUtils.getTranslatedResource(R.string.TR_BUSCAR), menuList.getAdapter().getItem(0));
		menuList.performItemClick(null, 0, 0);
		((EditText) viewer.findViewById(R.id.catalog_search_edittext)).setText("sofa");
		ListView results = (ListView) viewer.findViewById(R.id.catalog_search_listview);

		// Only the page 1 row mentions sofas, so exactly one result is expected, and picking it
		// shows page 1.
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(null, 0, 0);
		assertShowsPage(viewer, 1);
	}

	@Test
	public void openCatalogActionReturns1028WithTheCatalogId() throws Exception {
		CatalogViewerActivity viewer = open(downloadedCatalog(""));
		OpenCatalogAction openCatalog = new OpenCatalogAction();
		openCatalog.setCatalogId("web1");

		// Null for the remaining arguments is enough for this action.
		viewer.processAction(openCatalog, null, null, null);

		assertTrue(viewer.isFinishing());
		// The viewer finishes with result code 1028 and hands the catalog id back in the result
		// intent.
		assertEquals(1028, shadowOf(viewer).getResultCode());
		assertEquals("web1", shadowOf(viewer).getResultIntent().getStringExtra("RESULT_EXTRA_OPEN_CATALOG_ID"));
	}

	@Test
	public void backGoesToThePreviousPageWhenTheCatalogAsksForIt() throws Exception {
		CatalogViewerActivity viewer = open(downloadedCatalog("<androidBackButtonMode>PREVIOUS_PAGE</androidBackButtonMode>"));
		tap(viewer, 2);

		// With PREVIOUS_PAGE, back pops the page history instead of closing the viewer.
		viewer.onBackPressed();

		assertShowsPage(viewer, 0);
		assertFalse(viewer.isFinishing());
	}

	@Test
	public void standardBackClosesTheCatalog() throws Exception {
		CatalogViewerActivity viewer = open(downloadedCatalog(""));
		tap(viewer, 2);

		viewer.onBackPressed();

		// With no back mode set in the settings, back closes the viewer even after a page turn.
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void goingToThePageBeforeInTheHistoryStepsBackInIt() throws Exception {
		CatalogViewerActivity viewer = open(downloadedCatalog("<androidBackButtonMode>PREVIOUS_PAGE</androidBackButtonMode>"));
		tap(viewer, 2);
		// page 1's button back to the cover is a step back, so nothing is left to go back to
		tap(viewer, 11);

		viewer.onBackPressed();

		assertTrue(viewer.isFinishing());
	}


	@Test
	public void viewerMenuBookmarksThePageShown() throws Exception {
		CatalogViewerActivity viewer = open(downloadedCatalog(""));
		// page 1 is the first entry of the catalog's custom index
		tap(viewer, 2);

		ListView menuList = openViewerMenu(viewer);
		String markPage = I18nUtils.getTranslatedResource(R.string.TR_MARCAR_PAGINA);
		// There is no break, so every entry with the bookmark title is clicked; the assertions
		// expect a single entry.
		for (int i = 0; i < menuList.getCount(); i++) {
			if (markPage.equals(menuList.getAdapter().getItem(i))) {
				menuList.performItemClick(null, i, 0);
			}
		}

		// Only the page shown when the menu was used becomes bookmarked.
		assertTrue(viewer.getInteractiveCatalog().getPage(1).isBookmarked());
		assertFalse(viewer.getInteractiveCatalog().getPage(0).isBookmarked());
	}

	// the menu the system restores with the screen has no catalog to list, so it closes
	@Test
	public void turningTheDeviceWithTheViewerMenuOpenKeepsTheViewer() throws Exception {
		open(downloadedCatalog(""));
		openViewerMenu(controller.get());

		// recreate() rebuilds the activity as a configuration change would, returning a new viewer
		// instance.
		CatalogViewerActivity viewer = controller.recreate().get();
		// Runs the restored fragment transactions so a menu that closes itself is already gone
		// when checked.
		viewer.getSupportFragmentManager().executePendingTransactions();

		assertNull(viewer.getSupportFragmentManager().findFragmentByTag("MENU_MANAGER"));
		assertShowsPage(viewer, 0);
	}

	@Test
	public void onDemandCatalogShowsAPageWithNothingToDownload() throws Exception {
		// With on-demand resources, the fully downloaded cover must still show without waiting for
		// downloads.
		CatalogViewerActivity viewer = open(downloadedCatalog("<downloadCatalogResourcesOnDemand>true</downloadCatalogResourcesOnDemand>"));

		assertShowsPage(viewer, 0);
	}

	// A screen of 960x1410 pixels, where the 768x1024 pages are laid out whole
	@Test
	@Config(qualifiers = "xxhdpi")
	public void swipesTurnThePages() throws Exception {
		CatalogViewerActivity viewer = open(downloadedCatalog(""));

		// A right-to-left swipe across the middle of the screen turns to page 1, and the reverse
		// swipe turns back to the cover.
		swipe(viewer, 900, 700, 100, 700);
		assertShowsPage(viewer, 1);
		swipe(viewer, 100, 700, 900, 700);
		assertShowsPage(viewer, 0);
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void swipeUpTurnsAPageWithAVerticalPager() throws Exception {
		CatalogViewerActivity viewer = open(downloadedCatalog("", resource("/library/cat1/infocatalog.xml")
				.replace("<pageId>p0</pageId>", "<pageId>p0</pageId><verticalPageVerticalScrollPager>true</verticalPageVerticalScrollPager>")));

		// An upward swipe of 900 pixels must turn the page instead of scrolling it.
		swipe(viewer, 480, 1200, 480, 300);

		assertShowsPage(viewer, 1);
	}
}
