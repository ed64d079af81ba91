/*
 * Starts the app from its splash screen and checks where it lands for different manifest settings.
 * Meta-data is edited in the package manager before launch, because the app reads it while
 * starting. The first test shows that a library loaded from the server is shown again from local
 * storage once the server is down. The third test shows that, with no library URL, a library
 * pushed through the sync server is shown and later replaced.
 */
package com.SelbeNex.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.SelbeNex.app.AppDriver;
import com.zenmeren.cointeractiveviewer.activities.library.LibraryMenuActivity;
import com.zenmeren.cointeractiveviewer.syncserver.SyncServerClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own server on the same
	 * port.
	 */
	private final ContentServer server = new ContentServer(new File("stubs/contentserver/library"), ContentServer.DEFAULT_PORT);

	/**
	 * stop runs after every test, including those that never call start.
	 */
	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void startReachesTheLibraryScreenWithTheServersCatalogsThenShowsThemCachedWithTheServerDown() throws Exception {
		server.start();
		final AppDriver driver = new AppDriver();
		driver.launch(SplashActivity.class);
		assertTrue(driver.describe(), driver.idleUntil(10000, () -> driver.current() instanceof LibraryMenuActivity
				&& driver.texts().containsAll(Arrays.asList("First catalog", "Web page"))));

		// The second launch can only show these catalogs from what the first one stored, because
		// the server is now down.
		server.stop();
		driver.current().finish();
		driver.launch(SplashActivity.class);
		assertTrue(driver.describe(), driver.idleUntil(10000, () -> driver.current() instanceof LibraryMenuActivity
				&& driver.texts().containsAll(Arrays.asList("First catalog", "Web page"))));
		// No dialog means the cached library opened without any error being raised.
		assertNull(driver.describe(), driver.topDialog());
	}

	@Test
	public void catalogIdInTheManifestStartsTheLibraryScreenInThatFolder() throws Exception {
		metaData().putString("CATALOG_ID", "folder1");
		server.start();
		final AppDriver driver = new AppDriver();
		driver.launch(SplashActivity.class);
		assertTrue(driver.describe(), driver.idleUntil(10000, () -> driver.current() instanceof LibraryMenuActivity
				&& driver.texts().contains("User manual") && !driver.texts().contains("Web page")));
	}

	@Test
	public void withoutALibraryUrlTheLibraryScreenLoadsTheLibraryPushedThroughTheSyncServerAndItsUpdates() throws Exception {
		metaData().putString("LIBRARY_URL", "");
		metaData().putString("LIBRARY_ID", "garden");
		SyncServerClient.startTheApplicationsServer();
		final AppDriver driver = new AppDriver();
		driver.launch(SplashActivity.class);
		assertTrue(driver.describe(), driver.idleUntil(5000, () -> driver.current() instanceof LibraryMenuActivity));

		SyncServerClient.pushLibrary("garden", "Garden", 1, "Garden tour");
		assertTrue(driver.describe(), driver.idleUntil(5000, () -> driver.texts().contains("Garden tour")));
		// The same library id is pushed again with the number raised from 1 to 2 and a new title,
		// so the wait passes only once the update replaces what is shown.
		SyncServerClient.pushLibrary("garden", "Garden", 2, "Spring garden tour");
		assertTrue(driver.describe(), driver.idleUntil(5000, () -> driver.texts().contains("Spring garden tour")));
	}

	// the splash the device turns is made again: only the new one goes on
	@Test
	public void turningTheDeviceOnTheSplashStartsTheLibraryScreenOnce() throws Exception {
		// recreate destroys the first splash while its start is still pending; idling 3 s lets any
		// remaining delay run out.
		Robolectric.buildActivity(SplashActivity.class).setup().recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		int libraryScreens = 0;
		// getNextStartedActivity removes each intent it returns, so this loop counts every start
		// exactly once.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			libraryScreens += LibraryMenuActivity.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
		}
		assertEquals(1, libraryScreens);
	}

	/** The manifest's meta-data, as the app reads it. */
	private static Bundle metaData() {
		Application app = RuntimeEnvironment.getApplication();
		// The app reads its meta-data from this mutable package info, so a put here works like a
		// manifest entry.
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}
}
