/*
 * Tests of the libraries menu. The first writes two cached libraries into the application's
 * LibrariesInfo and checks the grid, the open intent and the delete. The others drive the menu
 * with an AppDriver against a content server or the sync server. The content server serves the
 * stub library folder on its default port. Only the code test starts it, and the @After method
 * stops it after every test. Saved state is checked by reading the libraries file again into a new
 * LibrariesInfo, so the tests see what was written to disk and not just the objects in memory.
 */
package com.zenmeren.cointeractiveviewer.activities.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.SelbeNex.app.AppDriver;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.library.LibraryMenuActivity;
import com.zenmeren.cointeractiveviewer.model.libraries.LibrariesInfo;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfoType;
import com.zenmeren.cointeractiveviewer.syncserver.SyncServerClient;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import contentserver.ContentServer;

/**
 * The libraries menu lists the app's libraries, opens one in the library screen and deletes one; it
 * adds one by its share code, which the content server resolves.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrariesMenuActivityTest {

	private final ContentServer server = new ContentServer(new File("stubs/contentserver/library"), ContentServer.DEFAULT_PORT);

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void listsOpensAndDeletesLibraries() throws Exception {
		// The libraries are saved before the activity is built, so the menu finds them when it
		// loads.
		LibrariesInfo librariesInfo = COInteractiveViewerApplication.getInstance().getLibrariesInfo();
		librariesInfo.getLibrariesLoadInfo().add(cachedLibrary("lib1", "First library"));
		LibraryLoadInfo second = cachedLibrary("lib2", "Second library");
		librariesInfo.getLibrariesLoadInfo().add(second);
		librariesInfo.save();

		LibrariesMenuActivity activity = Robolectric.buildActivity(LibrariesMenuActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.project_list_gridview);
		ListAdapter adapter = grid.getAdapter();

		// the two libraries, by their titles, and the add tile
		assertEquals(3, adapter.getCount());
		assertEquals("First library", name(adapter.getView(0, null, grid)));
		assertEquals("Second library", name(adapter.getView(1, null, grid)));
		// The add tile has no item behind it.
		assertNull(adapter.getItem(2));

		// Clicking the first tile starts the library screen with that library's load info as an
		// extra.
		grid.performItemClick(null, 0, adapter.getItemId(0));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LibraryMenuActivity.class.getName(), started.getComponent().getClassName());
		LibraryLoadInfo opened = started.getParcelableExtra(LibraryMenuActivity.EXTRA_LIBRARY_LOAD_INFO);
		assertEquals("lib1", opened.getLibraryId());

		// The file is taken before the delete, so the test can check it is gone afterwards.
		File secondXML = second.getLibraryXMLFile();
		adapter.getView(1, null, grid).findViewById(R.id.project_item_delete).performClick();

		assertEquals(2, grid.getAdapter().getCount());
		assertFalse(secondXML.exists());
		// the list on disk lost it too
		LibrariesInfo saved = new LibrariesInfo(librariesInfo.getLibrariesInfoFile());
		// Only lib1 is left in the saved list.
		assertEquals(1, saved.getLibrariesLoadInfo().size());
		assertEquals("lib1", saved.getLibrariesLoadInfo().get(0).getLibraryId());
	}

	@Test
	public void addsALibraryByItsCode() throws Exception {
		server.start();
		final AppDriver driver = new AppDriver();
		driver.launch(LibrariesMenuActivity.class);

		// An unknown code shows an error that must be dismissed, and it adds no library.
		addByCode(driver, "NO-SUCH-CODE");
		assertTrue(driver.describe(), driver.idleUntil(5000, () -> driver.texts().contains("The code entered is incorrect.")));
		driver.tap("OK");
		assertNull(COInteractiveViewerApplication.getInstance().getLibrariesInfo().getLibraryLoadInfoForLibraryId("members"));

		// The content server resolves this code to the library with id members.
		addByCode(driver, "MEMBERS-2024");
		// it opens with what the content server lets the default user see
		assertTrue(driver.describe(), driver.idleUntil(10000, () -> driver.current() instanceof LibraryMenuActivity
				&& driver.texts().contains("News")));
		// The libraries file is read again to check what was saved.
		LibrariesInfo saved = new LibrariesInfo(COInteractiveViewerApplication.getInstance().getLibrariesInfo().getLibrariesInfoFile());
		LibraryLoadInfo added = saved.getLibraryLoadInfoForLibraryId("members");
		assertEquals(LibraryLoadInfoType.REMOTE_CDS, added.getType());
		// The library is stored by its remote library XML on the content server.
		assertEquals("http://localhost:8089/cds/members/library.xml", added.getRemotePath());
		// from the application's CDS config
		assertEquals("http://localhost:8089", added.getCdsBaseUrl());
		assertEquals("MD5", added.getPasswordAlgorithm());
		assertTrue(added.isCdsUsesDefaultUsername());

		// Going back shows the new library's tile in the menu.
		driver.back();
		assertEquals("Members library", name(driver.find("project_item_name")));
	}

	// the code is typed in the app's regular face, not its bold one
	@Test
	public void theCodeIsTypedInTheRegularFace() throws Exception {
		AppDriver driver = new AppDriver();
		driver.launch(LibrariesMenuActivity.class);
		driver.tap("project_item_image");
		Typeface face = ((TextView) driver.find("Library code")).getTypeface();
		// The Robolectric shadow of the typeface holds the family name it was created from, the
		// regular font file.
		assertEquals("fonts/Century Gothic.ttf", ((ShadowLegacyTypeface) Shadow.extract(face)).getFontDescription().getFamilyName());
	}

	@Test
	public void listsAndOpensALibraryPushedThroughTheSyncServer() throws Exception {
		SyncServerClient.startTheApplicationsServer();
		final AppDriver driver = new AppDriver();
		driver.launch(LibrariesMenuActivity.class);

		// The sync server pushes a library with id garden, title Garden and version 1. Its menu
		// tile is then awaited by that title.
		SyncServerClient.pushLibrary("garden", "Garden", 1, "Garden tour");
		assertTrue(driver.describe(), driver.idleUntil(5000, () -> driver.texts().contains("Garden")));

		driver.tap("Garden");
		assertTrue(driver.describe(), driver.idleUntil(5000, () -> driver.current() instanceof LibraryMenuActivity
				&& driver.texts().contains("Garden tour")));
		// The pushed library is the first entry in the saved list.
		assertEquals("garden", new LibrariesInfo(COInteractiveViewerApplication.getInstance().getLibrariesInfo().getLibrariesInfoFile())
				.getLibrariesLoadInfo().get(0).getLibraryId());
	}

	private void addByCode(AppDriver driver, String code) {
		// the add tile, the only one while the app has no library
		driver.tap("project_item_image");
		driver.type("Library code", code);
		driver.tap("Accept");
	}

	/**
	 * A remote library whose library XML is already cached, as after its first download.
	 */
	private LibraryLoadInfo cachedLibrary(String libraryId, String title) throws Exception {
		// The library points to a remote library XML on localhost:8089, and the file its load info
		// names is written here directly instead of being downloaded.
		LibraryLoadInfo libraryLoadInfo = LibraryLoadInfo.remoteLibraryWithIdAndRemotePath(libraryId,
				"http://localhost:8089/" + libraryId + "/library.xml");
		File libraryXML = libraryLoadInfo.getLibraryXMLFile();
		// Creates the cache folder so the FileWriter below can open the file.
		libraryXML.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(libraryXML);
		// The smallest library XML the menu reads here: id, title and version 1.
		writer.write("<library><libraryId>" + libraryId + "</libraryId><title>" + title
				+ "</title><version>1</version></library>");
		writer.close();
		return libraryLoadInfo;
	}

	private String name(View tile) {
		// Reads the title from a tile built by the grid's adapter or found on screen.
		return ((TextView) tile.findViewById(R.id.project_item_name)).getText().toString();
	}
}
