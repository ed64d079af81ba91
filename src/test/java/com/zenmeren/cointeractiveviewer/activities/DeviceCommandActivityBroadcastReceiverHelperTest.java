/*
 * Tests that launch the app with its sync server running, post a deviceCommands XML document to
 * the server's /execute-commands path as a controller would, and check what the screen on show did
 * with it. Each test starts the server and puts a downloaded copy of cat1 in place before driving
 * the app. It then lets the main looper run, and checks the current activity, the application's
 * viewer status, the catalog files on disk and the server's /contents report.
 */
package com.zenmeren.cointeractiveviewer.activities;

import static com.zenmeren.cointeractiveviewer.syncserver.SyncServerClient.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SelbeNex.app.AppDriver;
import com.SelbeNex.app.ExampleLibrary;
import com.SelbeNex.app.activities.SplashActivity;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerStatus;
import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogViewerActivity;
import com.zenmeren.cointeractiveviewer.activities.library.LibraryMenuActivity;
import com.zenmeren.cointeractiveviewer.model.library.DownloadedExampleLibrary;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.syncserver.SyncServerClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Commands a controller posts to the sync server's /execute-commands, acted on by the screen shown.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandActivityBroadcastReceiverHelperTest {

	@Rule
	public ExampleLibrary server = new ExampleLibrary();

	/**
	 * Builds a document holding a single command of the given type for library demo and catalog
	 * cat1; "cat1" appears only once in it, so the replace in the second test changes just the
	 * catalog_id.
	 */
	private static String command(String type) {
		return "<deviceCommands><command type=\"" + type + "\" library_id=\"demo\" catalog_id=\"cat1\"/></deviceCommands>";
	}

	@Test
	public void openCatalogCommandOpensTheCatalogAndDeleteCommandClosesAndRemovesIt() throws Exception {
		SyncServerClient.startTheApplicationsServer();
		// The catalog object is kept so the test can later check that the delete command removed
		// its XML file.
		LibraryCatalog cat1 = DownloadedExampleLibrary.cat1();
		final AppDriver driver = new AppDriver();
		driver.launch(SplashActivity.class);
		assertTrue(driver.describe(), driver.idleUntil(5000, () -> driver.current() instanceof LibraryMenuActivity));

		post("/execute-commands", command("OpenCatalogCommand"));
		// Lets the looper run briefly so the command reaches the current screen before the
		// asserts.
		driver.idle(100);

		assertTrue(driver.describe(), driver.current() instanceof CatalogViewerActivity);
		COInteractiveViewerStatus status = COInteractiveViewerApplication.getInstance().getCurrentViewerStatus();
		assertEquals("cat1", status.getCurrentCatalog().getCatalogId());
		// The open command gives no page, and the viewer starts at page 0.
		assertEquals(0, status.getCurrentCatalogPage().getPageNumber().intValue());

		post("/execute-commands", command("DeleteCatalogCommand"));
		driver.idle(100);

		assertTrue(driver.describe(), driver.current() instanceof LibraryMenuActivity);
		assertFalse(cat1.getInteractiveCatalogXMLFile().exists());
	}

	// a download the viewer runs for the controller and that fails partway (the server lacks the
	// file; tried 4 times) is not reported as still going on
	@Test
	public void downloadCommandThatFailsPartwayLeavesTheCatalogNotDownloaded() throws Exception {
		SyncServerClient.startTheApplicationsServer();
		DownloadedExampleLibrary.cat1();
		final AppDriver driver = server.libraryScreen();
		final LibraryCatalog web2 = ExampleLibrary.catalog(driver, "web2");
		// With its zip gone from the content server, the download of web2 fails partway.
		server.file("web2/site.zip").delete();
		post("/execute-commands", command("OpenCatalogCommand"));
		driver.idle(100);
		assertTrue(driver.describe(), driver.current() instanceof CatalogViewerActivity);

		post("/execute-commands", command("DownloadCatalogCommand").replace("cat1", "web2"));

		// Waits first for the download to start; otherwise the next wait could pass before it had
		// begun.
		assertTrue(driver.idleUntil(5000, () -> web2.isDownloading()));
		// Allows up to 25 seconds for the failed attempts to finish.
		assertTrue(driver.idleUntil(25000, () -> !web2.isDownloading()));
		// The sync server's /contents listing reports web2 as NOT_DOWNLOADED rather than still
		// downloading.
		assertTrue(SyncServerClient.get("/contents").contains("id=\"web2\" name=\"Web-zip page\" type=\"WEB\" version=\"1\" catalog_status=\"NOT_DOWNLOADED\""));
	}
}
