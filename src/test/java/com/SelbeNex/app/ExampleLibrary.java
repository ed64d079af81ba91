/*
 * Prepares each test with a private, editable copy of the example library served on the default
 * port, and removes it afterwards. before() first clears the app's instance holders, then copies,
 * edits and serves the library. The other methods let a test reach the app's library screen, its
 * catalogs and the served files.
 */
package com.SelbeNex.app;

import static org.junit.Assert.assertTrue;

import com.SelbeNex.app.activities.SplashActivity;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplicationCache;
import com.zenmeren.cointeractiveviewer.activities.library.LibraryMenuActivity;
import com.zenmeren.cointeractiveviewer.downloader.DownloadCatalogStatusManager;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import contentserver.ContentServer;

/**
 * Test rule: a copy of the example library (stubs/contentserver/library) served by the content
 * server stub on localhost, for tests that change what the server holds (a new version, a wrong
 * checksum, a slow or stopped server). The copy leaves out the library's action rules: the
 * scheduler would open their catalog on its own a few seconds in, in the middle of what a test
 * drives. It also drops the app's process-wide singletons first, as a new process starts without
 * them: Robolectric keeps static fields from one test to the next.
 */
public class ExampleLibrary extends ExternalResource {

	/**
	 * A new temporary folder is made for each test, so edits never reach the stub library itself.
	 */
	private final TemporaryFolder folder = new TemporaryFolder();
	private ContentServer server;

	@Override
	protected void before() throws Throwable {
		// Only static fields whose type is the class itself are cleared, using setAccessible so
		// private ones can be set. Other static state is kept.
		for (Class<?> singleton : new Class<?>[] {COInteractiveViewerApplicationCache.class, DownloadCatalogStatusManager.class}) {
			for (Field field : singleton.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		folder.create();
		AppRun.copy(new File("stubs/contentserver/library").toPath(), folder.getRoot().toPath());
		// (?s) lets '.' cross line breaks, and the lazy .*? removes each actionRule element on its
		// own rather than everything from the first opening tag to the last closing one.
		edit("library.xml", "(?s)<actionRule>.*?</actionRule>", "");
		server = new ContentServer(folder.getRoot(), ContentServer.DEFAULT_PORT);
		server.start();
	}

	@Override
	protected void after() {
		server.stop();
		folder.delete();
	}

	/** Starts the app from its launcher screen, as the device does, and waits for the library screen. */
	public AppDriver libraryScreen() {
		final AppDriver driver = new AppDriver();
		driver.launch(SplashActivity.class);
		// Waits up to 10000 for the library screen and its "First catalog" entry. When this times
		// out, the assertion message is the driver's description of the screen.
		boolean shown = driver.idleUntil(10000, () -> driver.current() instanceof LibraryMenuActivity
				&& driver.texts().contains("First catalog"));
		assertTrue(driver.describe(), shown);
		return driver;
	}

	/** A catalog of the library the library screen shows. */
	public static LibraryCatalog catalog(AppDriver driver, String id) {
		// The cast fails unless the library screen is the current activity.
		return ((LibraryMenuActivity) driver.current()).getCurrentLibrary().getCatalogWithId(id);
	}

	public ContentServer server() {
		return server;
	}

	/** A file of the served copy. */
	public File file(String path) {
		return new File(folder.getRoot(), path);
	}

	/** Replaces every match of the regular expression in a served file. */
	public void edit(String path, String regex, String replacement) throws IOException {
		Path file = file(path).toPath();
		String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		// replaceAll reads '$' and '\' in the replacement as group references and escapes.
		Files.write(file, text.replaceAll(regex, replacement).getBytes(StandardCharsets.UTF_8));
	}
}
