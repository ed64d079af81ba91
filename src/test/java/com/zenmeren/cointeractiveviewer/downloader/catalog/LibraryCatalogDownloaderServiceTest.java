/*
 * Tests catalog downloads started from the library screen, which the ExampleLibrary rule opens
 * against a content server stub that can be slowed, stopped and have its files edited. The first
 * test throttles the stub to watch progress in the cell and in the notification, pauses and checks
 * that nothing was kept, then resumes and opens an interactive catalog and a web-zip catalog. The
 * other tests open a local library with the stub stopped, break a checksum, stop the server and
 * drop the network; each failure must show the download error dialog and put the cell back on its
 * download button.
 */
package com.zenmeren.cointeractiveviewer.downloader.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ProgressBar;

import com.SelbeNex.app.AppDriver;
import com.SelbeNex.app.ExampleLibrary;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.browser.BrowserActivity;
import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogViewerActivity;
import com.zenmeren.cointeractiveviewer.activities.library.LibraryMenuActivity;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.MD5Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Catalog downloads as the library screen starts them: it starts and binds this service, which
 * picks the downloader and reports back by local broadcasts and a notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class LibraryCatalogDownloaderServiceTest {

	@Rule
	public ExampleLibrary server = new ExampleLibrary();

	private static String downloadError() {
		return I18nUtils.getTranslatedResource(R.string.TR_SE_HA_PRODUCIDO_UN_ERROR_EN_LA_DESCARGA_DEL_CATALOGO_VUELVALO_A_INTENTAR);
	}

	/**
	 * All notifications currently posted, as the shadow NotificationManager holds them; the list
	 * is empty once the service has removed its progress notification.
	 */
	private static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	@Test
	public void downloadsShowingProgressPausesAndOpensTheCatalogs() throws Exception {
		final AppDriver driver = server.libraryScreen();
		LibraryCatalog cat1 = ExampleLibrary.catalog(driver, "cat1");

		// an interactive catalog: its infocatalog.xml, then the files it lists, sent slowly; paused
		// while infocatalog.xml is on its way, nothing more arrives
		server.server().setBytesPerSecond(4000);
		driver.tapIn("First catalog", "category_item_download_button");
		// A short idle lets the throttled download start, so that the progress text and a
		// notification titled with the catalog show.
		driver.idle(300);
		assertTrue(AppDriver.isShown(driver.findIn("First catalog", "category_item_progress_text")));
		assertEquals("First catalog", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		// After the pause and a 2.5 s idle, the cell must be back on its download button, with no
		// notification and with neither infocatalog.xml nor the images folder on disk.
		driver.tapIn("First catalog", "category_item_pause_button");
		driver.idle(2500);
		assertTrue(AppDriver.isShown(driver.findIn("First catalog", "category_item_download_button")));
		assertTrue(notifications().isEmpty());
		assertFalse(cat1.getInteractiveCatalogXMLFile().exists());
		assertFalse(new File(cat1.getLocalBaseDir(), "images").exists());

		// The download starts again; the wait is for the progress bar to rise above 0, and the
		// notification must report progress too.
		driver.tapIn("First catalog", "category_item_download_button");
		final ProgressBar progress = (ProgressBar) driver.findIn("First catalog", "category_item_progress");
		boolean progressing = driver.idleUntil(8000, () -> progress.getProgress() > 0);
		assertTrue(driver.describe(), progressing);
		assertTrue(notifications().get(0).extras.getInt(Notification.EXTRA_PROGRESS) > 0);
		server.server().setBytesPerSecond(0);
		boolean downloaded = driver.idleUntil(5000, () -> AppDriver.isShown(driver.findIn("First catalog", "category_item_show_button")));
		assertTrue(driver.describe(), downloaded);
		assertTrue(cat1.getInteractiveCatalogXMLFile().isFile());
		// Every listed image must match the served one by MD5, and the image name is the
		// assertion's message.
		for (String image : new String[] {"p0.png", "p1.png", "star.png", "p1-index.png"}) {
			assertEquals(image, MD5Utils.calculateMD5(server.file("cat1/images/" + image)), MD5Utils.calculateMD5(new File(cat1.getLocalBaseDir(), "images/" + image)));
		}
		// Showing the interactive catalog opens CatalogViewerActivity with the catalog id in the
		// EXTRA_LIBRARY_CATALOG_ID extra.
		driver.tapIn("First catalog", "category_item_show_button");
		assertEquals("cat1", driver.current().getIntent().getStringExtra("EXTRA_LIBRARY_CATALOG_ID"));
		assertTrue(driver.current() instanceof CatalogViewerActivity);
		driver.back();

		// a web-zip catalog: its zip, unzipped where the browser screen opens it
		driver.tapIn("Web-zip page", "category_item_download_button");
		downloaded = driver.idleUntil(5000, () -> AppDriver.isShown(driver.findIn("Web-zip page", "category_item_show_button")));
		assertTrue(driver.describe(), downloaded);
		// The web-zip catalog's local file is a folder that holds index.html, and the browser gets
		// that file's URI as its URL.
		File index = new File(ExampleLibrary.catalog(driver, "web2").getLocalFile(), "index.html");
		assertTrue(index.isFile());
		driver.tapIn("Web-zip page", "category_item_show_button");
		assertEquals(Uri.fromFile(index).toString(), driver.current().getIntent().getStringExtra(BrowserActivity.EXTRA_URL));
	}

	/**
	 * A local library (a library XML on the device, as the sync server leaves one) is copied by the
	 * local downloader, with no notification.
	 */
	@Test
	public void copiesTheCatalogsOfALocalLibrary() throws Exception {
		final AppDriver driver = new AppDriver();
		// The screen is started by hand with a local load info on the stub's library.xml, not
		// through libraryScreen(); it starts from the application context, which Android requires
		// the new-task flag for.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryMenuActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(LibraryMenuActivity.EXTRA_LIBRARY_LOAD_INFO, LibraryLoadInfo.localLibraryWithPath(server.file("library.xml"), "demo"));
		// a local library keeps its resources in a folder beside its XML (LocalLibraryDownloader)
		server.file("resources").mkdir();
		// The stub stops before the screen opens, so everything the download needs must come from
		// the local folder.
		server.server().stop();
		RuntimeEnvironment.getApplication().startActivity(intent);
		// The screen starts asynchronously, so the wait is only for the cell to exist.
		boolean shown = driver.idleUntil(5000, () -> driver.findIn("First catalog", "category_item_download_button") != null);
		assertTrue(driver.describe(), shown);

		driver.tapIn("First catalog", "category_item_download_button");
		boolean downloaded = driver.idleUntil(5000, () -> AppDriver.isShown(driver.findIn("First catalog", "category_item_show_button")));
		assertTrue(driver.describe(), downloaded);
		LibraryCatalog cat1 = ExampleLibrary.catalog(driver, "cat1");
		assertTrue(new File(cat1.getLocalBaseDir(), "images/p0.png").isFile());
		// The local downloader posts no notification, unlike the remote download in the first
		// test.
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void aWrongChecksumEndsTheDownload() throws Exception {
		// the library says cat1's infocatalog.xml has another MD5 than the one served
		server.edit("library.xml", "<catalogId>cat1</catalogId>", "$0<checksum>0123456789abcdef0123456789abcdef</checksum>");
		// The edit is made before the screen opens so that the checksum is in the library the app
		// parses; $0 keeps the matched catalogId tag and adds the checksum after it.
		final AppDriver driver = server.libraryScreen();
		driver.tapIn("First catalog", "category_item_download_button");
		boolean refused = driver.idleUntil(5000, () -> driver.texts().contains(downloadError()));
		assertTrue(driver.describe(), refused);
		// Back dismisses the error dialog; the cell offers the download again, and the mismatched
		// infocatalog.xml is not left on disk.
		driver.back();
		assertTrue(AppDriver.isShown(driver.findIn("First catalog", "category_item_download_button")));
		assertFalse(ExampleLibrary.catalog(driver, "cat1").getInteractiveCatalogXMLFile().exists());
	}

	/**
	 * A server that is down, then no network: each ends the download with its message, and the cell
	 * offers the catalog again.
	 */
	@Test
	public void aStoppedServerOrNoNetworkEndTheDownload() throws Exception {
		final AppDriver driver = server.libraryScreen();
		// Stopped after the screen is shown, so the library is already loaded and only the catalog
		// download fails.
		server.server().stop();
		driver.tapIn("First catalog", "category_item_download_button");
		boolean failed = driver.idleUntil(5000, () -> driver.texts().contains(downloadError()));
		assertTrue(driver.describe(), failed);
		driver.back();
		assertTrue(AppDriver.isShown(driver.findIn("First catalog", "category_item_download_button")));

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection; the newToasts() call after it
		// drops the toasts shown so far.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		driver.newToasts();
		driver.tapIn("First catalog", "category_item_download_button");
		// With no network, the tap gives both a toast asking for a connection and the same error
		// dialog within 200 ms.
		driver.idle(200);
		assertEquals(Arrays.asList(I18nUtils.getTranslatedResource(R.string.TR_NECESARIO_CONEXION_INTERNET)), driver.newToasts());
		assertTrue(driver.texts().contains(downloadError()));
		driver.back();
		assertTrue(AppDriver.isShown(driver.findIn("First catalog", "category_item_download_button")));
		// After either failure the catalog is not marked as downloaded.
		assertFalse(ExampleLibrary.catalog(driver, "cat1").isDownloaded());
	}
}
