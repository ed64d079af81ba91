/*
 * Drives the library screen, opened by the ExampleLibrary rule against its content server stub,
 * through an update and through folder navigation. The first test downloads a web-zip catalog,
 * edits the served library XML to raise the library's version and the catalog's, then leaves the
 * screen and comes back, so that the screen reloads and offers the catalog's update. The second
 * opens a plain folder and an intelligent folder, downloads a child of each, and compares the
 * stored file's MD5 with the file the stub serves.
 */
package com.zenmeren.cointeractiveviewer.activities.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.SelbeNex.app.AppDriver;
import com.SelbeNex.app.ExampleLibrary;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.MD5Utils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The library screen's grid against the content server stub: updates of the library and of its
 * catalogs, folders and intelligent folders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class LibraryMenuActivityTest {

	/**
	 * The rule serves the sample library from the content server stub for each test and lets a
	 * test edit or read the files it serves.
	 */
	@Rule
	public ExampleLibrary server = new ExampleLibrary();

	/**
	 * A new version of the library XML on the server is taken when the screen comes back; a catalog
	 * whose version changed offers its update, which downloads it again.
	 */
	@Test
	public void takesANewLibraryVersionAndUpdatesACatalogWhoseVersionChanged() throws Exception {
		// libraryScreen() returns a driver that is already on the sample library's screen.
		final AppDriver driver = server.libraryScreen();
		driver.tapIn("Web-zip page", "category_item_download_button");
		// The show button replacing the download button marks the end of the download.
		boolean downloaded = driver.idleUntil(5000, () -> AppDriver.isShown(driver.findIn("Web-zip page", "category_item_show_button")));
		assertTrue(driver.describe(), downloaded);

		// The library version goes from 3 to 4 so the XML counts as new; the second edit matches
		// with a regular expression, whitespace allowed between title and version, and renames the
		// catalog while raising its version from 1 to 2.
		server.edit("library.xml", "<version>3</version>", "<version>4</version>");
		server.edit("library.xml", "<title>Web-zip page</title>\\s*<version>1</version>", "<title>Web-zip page, 2nd edition</title><version>2</version>");
		// the user leaves the screen (for its help) and comes back
		driver.tap("action_single");
		driver.tap(I18nUtils.getTranslatedResource(R.string.TR_AYUDA));
		driver.back();
		// The new title proves the new XML was parsed, and the update button shows because the
		// catalog is now at version 2 while version 1 was downloaded.
		boolean updated = driver.idleUntil(5000, () -> AppDriver.isShown(driver.findIn("Web-zip page, 2nd edition", "category_item_update_button")));
		assertTrue(driver.describe(), updated);

		// The update downloads the catalog again; the wait needs both the show button back and the
		// update button gone, and after it the catalog records 2 as its last downloaded version.
		driver.tapIn("Web-zip page, 2nd edition", "category_item_update_button");
		boolean downloadedAgain = driver.idleUntil(5000, () -> AppDriver.isShown(driver.findIn("Web-zip page, 2nd edition", "category_item_show_button"))
				&& !AppDriver.isShown(driver.findIn("Web-zip page, 2nd edition", "category_item_update_button")));
		assertTrue(driver.describe(), downloadedAgain);
		assertEquals("2", ExampleLibrary.catalog(driver, "web2").getLastDownloadedVersion());
	}

	/**
	 * A folder shows its children, and back leaves it; an intelligent folder fetches its index and
	 * the files it lists from the server, then shows its children, which download and open as any
	 * other catalog.
	 */
	@Test
	public void opensAFolderAndAnIntelligentFolder() throws Exception {
		final AppDriver driver = server.libraryScreen();
		// Showing a plain folder lists its children with no wait and titles the action bar with
		// the folder's name.
		driver.tapIn("Manuals", "category_item_show_button");
		assertEquals("Manuals", driver.current().getActionBar().getTitle().toString());
		assertTrue(driver.texts().contains("User manual"));
		driver.tapIn("User manual", "category_item_download_button");
		boolean downloaded = driver.idleUntil(5000, () -> AppDriver.isShown(driver.findIn("User manual", "category_item_show_button")));
		assertTrue(driver.describe(), downloaded);
		// The downloaded PDF must match the stub's file, compared by MD5.
		assertEquals(MD5Utils.calculateMD5(server.file("pdf1/manual.pdf")), MD5Utils.calculateMD5(ExampleLibrary.catalog(driver, "pdf1").getLocalFile()));
		// Back leaves the folder, and the library's top-level catalogs show again.
		driver.back();
		assertTrue(driver.texts().contains("First catalog"));

		// An image file of the intelligent folder: it must not be stored locally before the folder
		// opens and must be stored after.
		String newsImage = "http://localhost:8089/images/news.png";
		assertFalse(COInteractiveViewerApplication.getInstance().existsLocalFileForUrl(newsImage));
		driver.tapIn("News", "category_item_show_button");
		boolean opened = driver.idleUntil(5000, () -> driver.texts().contains("News of the week"));
		assertTrue(driver.describe(), opened);
		// The intelligent folder takes the place of the top-level list, as this absence check
		// shows.
		assertFalse(driver.texts().contains("First catalog"));
		assertTrue(COInteractiveViewerApplication.getInstance().existsLocalFileForUrl(newsImage));

		driver.tapIn("News of the week", "category_item_download_button");
		boolean newsDownloaded = driver.idleUntil(5000, () -> AppDriver.isShown(driver.findIn("News of the week", "category_item_show_button")));
		assertTrue(driver.describe(), newsDownloaded);
		// The started viewer intent is read from the application's shadow; it must carry the PDF
		// type and the path of a file equal to the served news1.pdf.
		driver.findIn("News of the week", "category_item_show_button").performClick();
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/pdf", viewer.getType());
		assertEquals(MD5Utils.calculateMD5(server.file("news/news1.pdf")), MD5Utils.calculateMD5(new File(viewer.getData().getPath())));
	}
}
