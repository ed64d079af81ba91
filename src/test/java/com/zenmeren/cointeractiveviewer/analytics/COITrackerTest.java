/*
 * Saves the members library as the only entry in the libraries list, starts the content server
 * stub and opens that library from the menu. It then reads Robolectric's captured log under the
 * analytics tag to see what the tracker did. dispatched looks for a single dispatched-hit line
 * that carries every given field, and logged looks for a line that starts with the given text.
 */
package com.zenmeren.cointeractiveviewer.analytics;

import static org.junit.Assert.assertTrue;

import com.SelbeNex.app.AppDriver;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.activities.libraries.LibrariesMenuActivity;
import com.zenmeren.cointeractiveviewer.model.libraries.LibrariesInfo;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import contentserver.ContentServer;

/**
 * A library whose XML turns analytics on (the members library: enableAnalytics, analyticsId) gets its
 * analytics tracker, and the app's events reach it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class COITrackerTest {

	/**
	 * A new stub object for each test, on the stub's default port, stopped after the test.
	 */
	private final ContentServer server = new ContentServer(new File("stubs/contentserver/library"), ContentServer.DEFAULT_PORT);

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theLibrarysEventsReachItsAnalyticsTracker() throws Exception {
		// The library is saved before the server and the menu start, so it is the first tile in
		// the grid, and the tap on the tile image opens it.
		LibrariesInfo librariesInfo = COInteractiveViewerApplication.getInstance().getLibrariesInfo();
		librariesInfo.getLibrariesLoadInfo().add(
				LibraryLoadInfo.remoteLibraryWithIdAndRemotePath("members", "http://localhost:8089/cds/members/library.xml"));
		librariesInfo.save();
		server.start();
		final AppDriver driver = new AppDriver();
		driver.launch(LibrariesMenuActivity.class);
		driver.tap("project_item_image");

		// its ad banner's view, sent by the analytics stand-in's tracker for the library's id
		assertTrue(driver.describe(), driver.idleUntil(10000, () -> dispatched("&tid=UA-MEMBERS-1", "&ec=BANNER", "&ea=VIEW",
				"&el=ca-app-pub-members/library-banner")));
		// by the tracker made now for this library, set to dispatch each hit (TrackerManager's providers
		// outlive a test's application)
		assertTrue(logged("Local dispatch period 0 s"));
	}

	private static boolean logged(String start) {
		// Scans every log item kept for the tag, so a line from any earlier point in the test
		// counts.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
			if (item.msg.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	private static boolean dispatched(String... fields) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
			// Only hit-dispatch lines count, and a line fails if any field is missing; each field
			// must be followed by a comma or a closing brace, so &tid=UA-MEMBERS-1 does not match
			// a line that holds &tid=UA-MEMBERS-12, because both checks fail.
			boolean all = item.msg.startsWith("Dispatched hit");
			for (String field : fields) {
				// Once all is false it stays false, so one missing field rejects the line.
				all &= item.msg.contains(field + ",") || item.msg.contains(field + "}");
			}
			if (all) {
				return true;
			}
		}
		return false;
	}
}
