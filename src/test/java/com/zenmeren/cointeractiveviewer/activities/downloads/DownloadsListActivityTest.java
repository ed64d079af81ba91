/*
 * Downloads two catalogs from the library screen, opens the downloads list through the menu, and
 * checks it lists both. It then deletes one, opens the other in the browser, and returns to the
 * library screen. The final checks use the row buttons there: the deleted catalog offers its
 * download button again, and the kept one still shows its open button.
 */
package com.zenmeren.cointeractiveviewer.activities.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SelbeNex.app.AppDriver;
import com.SelbeNex.app.ExampleLibrary;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.browser.BrowserActivity;
import com.zenmeren.cointeractiveviewer.activities.library.LibraryMenuActivity;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.commons.i18n.I18nUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The downloads list, reached from the library screen's menu: it lists the downloaded catalogs,
 * opens them and deletes (archives) them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class DownloadsListActivityTest {

	@Rule
	public ExampleLibrary server = new ExampleLibrary();

	private static void download(final AppDriver driver, final String title) {
		// Waits up to 5000 for the row's open button to appear, which is how a finished download
		// shows on the library screen.
		driver.tapIn(title, "category_item_download_button");
		boolean downloaded = driver.idleUntil(5000, () -> AppDriver.isShown(driver.findIn(title, "category_item_show_button")));
		assertTrue(driver.describe(), downloaded);
	}

	@Test
	public void listsOpensAndDeletesTheDownloadedCatalogs() throws Exception {
		final AppDriver driver = server.libraryScreen();
		download(driver, "First catalog");
		download(driver, "Web-zip page");
		LibraryCatalog cat1 = ExampleLibrary.catalog(driver, "cat1");

		driver.tap("action_single");
		driver.tap(I18nUtils.getTranslatedResource(R.string.TR_DESCARGAS));
		driver.idle(100);
		assertTrue(driver.current() instanceof DownloadsListActivity);
		assertTrue(driver.texts().containsAll(Arrays.asList("First catalog", "Web-zip page")));

		driver.tapIn("First catalog", "project_item_delete");
		driver.idle(100);
		assertFalse(driver.texts().contains("First catalog"));
		// Deleting removes the catalog's row and also its local folder.
		assertFalse(cat1.getLocalBaseDir().exists());

		driver.tap("Web-zip page");
		assertTrue(driver.current() instanceof BrowserActivity);
		driver.back();
		// After returning from the browser, the only texts left are the kept catalog and the
		// screen title.
		assertEquals(Arrays.asList("Web-zip page", I18nUtils.getTranslatedResource(R.string.TR_DESCARGAS)), driver.texts());
		driver.back();
		driver.idle(100);
		assertTrue(driver.current() instanceof LibraryMenuActivity);
		// The deleted catalog is back to its download button on the library screen.
		assertTrue(AppDriver.isShown(driver.findIn("First catalog", "category_item_download_button")));
		assertTrue(AppDriver.isShown(driver.findIn("Web-zip page", "category_item_show_button")));
	}
}
