/*
 * Saves the members library as a remote CDS library, as the menu would after resolving its code,
 * starts the content server stub and opens the library from the menu. One test logs in to the
 * catalog that asks for it, first with a wrong password, which the stub refuses and the cache does
 * not keep, then with the right one, which opens the catalog in the browser screen and is stored
 * under the library id. The other puts the credentials in the cache before opening the library and
 * checks which catalogs the library keeps as valid.
 */
package com.zenmeren.cointeractiveviewer.cds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.SelbeNex.app.AppDriver;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplicationCache;
import com.zenmeren.cointeractiveviewer.activities.browser.BrowserActivity;
import com.zenmeren.cointeractiveviewer.activities.libraries.LibrariesMenuActivity;
import com.zenmeren.cointeractiveviewer.activities.library.LibraryMenuActivity;
import com.zenmeren.cointeractiveviewer.model.libraries.LibrariesInfo;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import contentserver.ContentServer;

/**
 * The content server's login for the library added by its code ("members", cds/ of the content server
 * stub): the credentials are checked by the content server, kept, and decide which catalogs show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CDSManagerTest {

	private final ContentServer server = new ContentServer(new File("stubs/contentserver/library"), ContentServer.DEFAULT_PORT);
	/**
	 * The app's singleton cache; the tests read from it the username and password stored for a
	 * library id.
	 */
	private final COInteractiveViewerApplicationCache cache = COInteractiveViewerApplicationCache.getInstance();
	private AppDriver driver;

	@Before
	public void addMembersLibrary() throws Exception {
		// the cache outlives the test's application
		cache.setCurrentUsernameForLibraryId(null, "members");
		// Both are cleared for the members id so that a login kept by an earlier test neither
		// skips the dialog nor changes which catalogs show.
		cache.setCurrentPasswordForLibraryId(null, "members");
		// as the libraries menu adds it from the code's resolution and CDS config
		LibraryLoadInfo members = LibraryLoadInfo.remoteCdsLibraryWithPath("http://localhost:8089/cds/members/library.xml",
				"http://localhost:8089/cds/members/cds-config.xml", "http://localhost:8089", "members");
		// The default-username flag and the MD5 algorithm match what the libraries menu test
		// expects the menu to save for this library.
		members.setCdsUsesDefaultUsername(true);
		members.setPasswordAlgorithm("MD5");
		LibrariesInfo librariesInfo = COInteractiveViewerApplication.getInstance().getLibrariesInfo();
		librariesInfo.getLibrariesLoadInfo().add(members);
		// The list is saved before the stub starts and before any test launches the menu.
		librariesInfo.save();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneKept() throws Exception {
		openMembersLibrary();

		// With the wrong password the stub refuses the login and nothing is stored, so the
		// username stays null.
		logIn("ana", "wrong");
		assertTrue(driver.describe(), driver.idleUntil(5000, () -> driver.texts().contains("Wrong username or password.")));
		assertNull(cache.getCurrentUsernameForLibraryId("members"));
		// The error dialog is dismissed before the next logIn taps the catalog again.
		driver.tap("OK");

		// The right password opens the catalog, and both credentials are stored for the members
		// id.
		logIn("ana", "ana-secret");
		// the catalog that asked for the login opens
		assertTrue(driver.describe(), driver.idleUntil(5000, () -> driver.current() instanceof BrowserActivity));
		assertEquals("ana", cache.getCurrentUsernameForLibraryId("members"));
		assertEquals("ana-secret", cache.getCurrentPasswordForLibraryId("members"));
	}

	@Test
	public void catalogsOutsideTheUsersPublicationsAreHidden() throws Exception {
		// Set before the library opens, so that the screen filters its catalogs with these
		// credentials and shows no login dialog.
		cache.setCurrentUsernameForLibraryId("ana", "members");
		cache.setCurrentPasswordForLibraryId("ana-secret", "members");
		openMembersLibrary();

		// ana may see the guides folder, not the extras
		assertTrue(driver.describe(), driver.idleUntil(5000, () -> catalogIds().contains("guides")));
		// Waiting for guides alone lets the filtered list arrive before the whole list is
		// compared, in order.
		assertEquals(Arrays.asList("news", "members-page", "guides", "ads"), catalogIds());
	}

	private void openMembersLibrary() {
		driver = new AppDriver();
		driver.launch(LibrariesMenuActivity.class);
		// With members the only library, this image id hits its tile; the wait covers the download
		// of the library XML and the move to the library screen.
		driver.tap("project_item_image");
		assertTrue(driver.describe(), driver.idleUntil(10000, () -> driver.current() instanceof LibraryMenuActivity
				&& driver.texts().contains("Members only")));
	}

	/** Taps the catalog that asks for a login, and logs in. */
	private void logIn(String username, String password) {
		// Each call taps the catalog again, which brings the dialog back after a refused login has
		// been dismissed with OK.
		driver.tap("Members only");
		driver.type("login_dialog_user_edittext", username);
		driver.type("login_dialog_password_edittext", password);
		driver.tap("login_dialog_login_button");
	}

	private List<String> catalogIds() {
		List<String> ids = new ArrayList<String>();
		// Reads the library from the current activity, so this must run on the library screen or
		// the cast throws.
		Library library = ((LibraryMenuActivity) driver.current()).getCurrentLibrary();
		for (LibraryCatalog catalog : library.getDirectValidCatalogs()) {
			ids.add(catalog.getCatalogId());
		}
		return ids;
	}
}
