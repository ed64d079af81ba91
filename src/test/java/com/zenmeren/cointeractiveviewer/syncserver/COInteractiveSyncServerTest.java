/*
 * Starts the application's sync server before each test and drives it with SyncServerClient's HTTP
 * helpers. One test uploads a binary file as Base64 and a text file as a raw PUT body into new
 * subfolders, lists them with MD5 sums, reads them back and deletes one. Another checks that paths
 * climbing out of the data folder get an ERROR result and leave an outside file untouched. The
 * last prepares cat1, launches the app and compares the contents and device-status answers with
 * the library menu, then with the catalog viewer.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import static com.zenmeren.cointeractiveviewer.syncserver.SyncServerClient.get;
import static com.zenmeren.cointeractiveviewer.syncserver.SyncServerClient.post;
import static com.zenmeren.cointeractiveviewer.syncserver.SyncServerClient.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SelbeNex.app.AppDriver;
import com.SelbeNex.app.activities.SplashActivity;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogViewerActivity;
import com.zenmeren.cointeractiveviewer.activities.library.LibraryMenuActivity;
import com.zenmeren.cointeractiveviewer.model.library.DownloadedExampleLibrary;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sync server the application starts on port 8480, driven over HTTP on localhost the way a
 * desktop tool drives it: files of the app's data folder, and what the app holds and shows.
 */
@RunWith(RobolectricTestRunner.class)
public class COInteractiveSyncServerTest {

	/**
	 * Taken from the application instance so the file checks look where the server writes.
	 */
	private final File dataDir = COInteractiveViewerApplication.getInstance().getAppDataDir();

	@Before
	public void startServer() throws Exception {
		SyncServerClient.startTheApplicationsServer();
	}

	/**
	 * Looks only for the result element's code attribute, so the answer may carry other attributes
	 * or content.
	 */
	private static void assertResult(String code, String answer) {
		assertTrue(answer, answer.contains("<result code=\"" + code + "\""));
	}

	private static String md5(byte[] bytes) throws Exception {
		// BigInteger with signum 1 treats the digest as unsigned, and %032x restores leading
		// zeros, giving 32 lowercase hex digits as in the listing.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
	}

	@Test
	public void uploadedFilesAreListedReadBackAndDeleted() throws Exception {
		// Includes zero, 0xff and a newline, so any text conversion of the content along the way
		// would corrupt it.
		byte[] bytes = { 0, 1, 2, (byte) 0xff, 'a', '\n' };
		// Into folders that don't exist yet: Base64 in an XML body, and a raw PUT body
		assertResult("SUCCESS", post("/upload-file", "<files><file name=\"sync_test/a.bin\">"
				+ Base64.getEncoder().encodeToString(bytes) + "</file></files>"));
		assertResult("SUCCESS", new String(request("PUT", "/upload-file-put?fileName=sync_test/sub/b.txt",
				"put".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));

		String info = get("/files-info?filterPath=sync_test");
		assertTrue(info, info.contains("<file name=\"a.bin\" md5=\"" + md5(bytes) + "\""));
		// Only b.txt's size is fixed, the three bytes of put; its hash and date are matched by
		// pattern.
		assertTrue(info, Pattern.compile("<dir name=\"sub\"><file name=\"b.txt\" md5=\"[0-9a-f]{32}\" modifiedDate=\"\\d+\" size=\"3\"").matcher(info).find());
		// Compared as bytes because this content is not valid text.
		assertArrayEquals(bytes, request("GET", "/file-contents?fileName=sync_test/a.bin", null));
		assertEquals("put", get("/file-contents?fileName=sync_test/sub/b.txt"));

		assertResult("SUCCESS", get("/delete-file?fileName=sync_test/a.bin"));
		assertFalse(new File(dataDir, "sync_test/a.bin").exists());
		assertFalse(get("/files-info?filterPath=sync_test").contains("a.bin"));
	}

	@Test
	public void requestsNamingAFileOutsideTheDataFolderAreRefused() throws Exception {
		// Placed in the data folder's parent, which is where ../outside.txt points.
		File outside = new File(dataDir.getParentFile(), "outside.txt");
		Files.write(outside.toPath(), "keep".getBytes(StandardCharsets.UTF_8));

		assertResult("ERROR", get("/delete-file?fileName=../outside.txt"));
		assertResult("ERROR", post("/upload-file", "<files><file name=\"../outside.txt\">AAAA</file></files>"));
		// Last: refused before its body is read, it leaves that body on the connection
		assertResult("ERROR", new String(request("PUT", "/upload-file-put?fileName=../outside.txt", new byte[] { 1 }), StandardCharsets.UTF_8));
		// The unchanged content shows none of the three requests wrote to the file or removed it.
		assertEquals("keep", new String(Files.readAllBytes(outside.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void contentsAndDeviceStatusFollowWhatTheAppHoldsAndShows() throws Exception {
		DownloadedExampleLibrary.cat1();
		final AppDriver driver = new AppDriver();
		driver.launch(SplashActivity.class);
		assertTrue(driver.describe(), driver.idleUntil(5000, () -> driver.current() instanceof LibraryMenuActivity));

		String contents = get("/contents");
		// [^>]* skips attributes whose values the test does not fix; the library, catalog and page
		// elements must appear in this order and nesting.
		assertTrue(contents, Pattern.compile("<library id=\"demo\" name=\"Demo library\"[^>]*>"
				+ "<catalog id=\"cat1\" name=\"First catalog\" type=\"INTERACTIVE\"[^>]* catalog_status=\"DOWNLOADED\">"
				+ "<catalogPage id=\"cat1_1\" number=\"1\" name=\"Second page\" />").matcher(contents).find());
		assertTrue(contents, Pattern.compile("<catalog id=\"pdf1\"[^>]* catalog_status=\"NOT_DOWNLOADED\" />").matcher(contents).find());
		assertTrue(get("/device-status"), get("/device-status").contains("<currentStatus screen=\"LIBRARY_MENU\" libraryId=\"demo\" libraryTitle=\"Demo library\" />"));

		driver.tap("First catalog");
		// Checked right after the tap with no waiting, so the tap must already have switched the
		// activity.
		assertTrue(driver.describe(), driver.current() instanceof CatalogViewerActivity);
		String status = get("/device-status");
		// Opened by tap, the viewer reports page p0, number 0.
		assertTrue(status, status.contains("<currentStatus screen=\"CATALOG_VIEWER\" libraryId=\"demo\" libraryTitle=\"Demo library\" catalogId=\"cat1\" catalogTitle=\"First catalog\" catalogPageId=\"p0\" catalogPageNumber=\"0\""));
	}
}
