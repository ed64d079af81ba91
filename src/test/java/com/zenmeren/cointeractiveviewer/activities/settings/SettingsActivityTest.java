/*
 * Starts the content server stub and the app's sync server, then drives the settings screen. The
 * manager switch must stop the sync server, so that a status request is refused, and then start it
 * again. The scan button, given a URL on the stub in place of a scanned code, must then link the
 * device; this shows as a toast and as the device listed in what the stub returns.
 */
package com.zenmeren.cointeractiveviewer.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.SelbeNex.app.AppDriver;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.syncserver.SyncServerClient;
import com.zenmeren.commons.i18n.I18nUtils;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/**
 * The sync server's settings: its switch, and linking the device to a controller by scanning the
 * controller's code (the content server stub plays the controller).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * A new stub object for each test, on the same default port the other test classes use.
	 */
	private final ContentServer server = new ContentServer(new File("stubs/contentserver/library"), ContentServer.DEFAULT_PORT);

	@After
	public void stopServer() {
		// Frees the port after the test.
		server.stop();
	}

	@Test
	public void switchStopsAndStartsTheServerAndAScannedControllerLinksTheDevice() throws Exception {
		server.start();
		SyncServerClient.startTheApplicationsServer();
		final AppDriver driver = new AppDriver();
		driver.launch(SettingsActivity.class);

		// The first tap turns the server off; a refused connection, not an error reply, is what
		// counts as stopped.
		driver.tap("settings_manager_switch");
		try {
			SyncServerClient.get("/status");
			fail("the server still answers");
		} catch (ConnectException expected) {
		}
		// The second tap restarts the server, and the status endpoint answers RUNNING again.
		driver.tap("settings_manager_switch");
		assertEquals("RUNNING", SyncServerClient.get("/status"));

		driver.tap("settings_manager_scan_button");
		driver.type("Code", "http://localhost:8089/add-device");
		driver.tap("Scan");
		final String linked = I18nUtils.getTranslatedResource(R.string.TR_DEVICE_LINKED);
		// Toasts are collected across polls, because each newToasts() call returns only the toasts
		// since the last call, and a toast seen in one poll would be missing from the next.
		final List<String> toasts = new ArrayList<String>();
		assertTrue(driver.describe(), driver.idleUntil(5000, () -> {
			toasts.addAll(driver.newToasts());
			return toasts.contains(linked);
		}));
		// The same stub URL is read back, and it must list a device of type ANDROID on port 8480.
		InputStream devices = new URL("http://localhost:8089/add-device").openStream();
		String controllerDevices = new String(devices.readAllBytes(), "UTF-8");
		devices.close();
		assertTrue(controllerDevices, controllerDevices.contains("port=\"8480\" deviceType=\"ANDROID\""));
	}
}
