/*
 * Opens the browser screen in two ways: from the example library's web page through the library
 * screen, and directly from a local file with no network. The first test follows one link and then
 * moves back and forth, checking which history button is enabled at each step. The second checks
 * that the no-connection layout stays hidden and the file's URL is loaded.
 */
package com.zenmeren.cointeractiveviewer.activities.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.SelbeNex.app.AppDriver;
import com.SelbeNex.app.ExampleLibrary;
import com.zenmeren.cointeractiveviewer.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The browser screen as the library screen opens it for the example library's web page, served by
 * the content server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class BrowserActivityTest {

	/**
	 * The rule gives each test a fresh served copy and fresh app singletons.
	 */
	@Rule
	public ExampleLibrary server = new ExampleLibrary();

	@Test
	public void backAndNextButtonsGoThroughThePagesSeen() throws Exception {
		AppDriver driver = server.libraryScreen();
		// The cell showing "Web page" is found by its text, and its show button is tapped.
		driver.tapIn("Web page", "category_item_show_button");
		WebView web = (WebView) driver.current().findViewById(R.id.activity_browser_webview);
		View back = driver.current().findViewById(R.id.activity_browser_button_back);
		View next = driver.current().findViewById(R.id.activity_browser_button_next);
		assertEquals("http://localhost:8089/web/index.html", web.getUrl());
		assertFalse(back.isEnabled());

		// a link of the page followed, as the web view does when its client leaves it the link
		String link = "http://localhost:8089/cds/members/web/news.html";
		// A false result means the client lets the web view load the link itself, so the page
		// enters its history.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		web.loadUrl(link);
		// pump lets the load be handled, which enables the back button.
		driver.pump();
		assertTrue(back.isEnabled());

		driver.tap("activity_browser_button_back");
		assertEquals("http://localhost:8089/web/index.html", web.getUrl());
		assertFalse(back.isEnabled());
		assertTrue(next.isEnabled());
		driver.tap("activity_browser_button_next");
		assertEquals(link, web.getUrl());
		assertFalse(next.isEnabled());
	}

	// zoom controls, as a Google Maps page asks for them, don't make a local page need the network
	@Test
	public void aLocalPageWithZoomControlsOpensWithoutANetwork() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, a page that needed the network would show the no-connection
		// layout.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// An empty temporary file is enough for a file: URL that the browser can load.
		String url = Uri.fromFile(File.createTempFile("index", ".html")).toString();

		// The browser is started directly with an intent asking for zoom controls, without passing
		// through the library screen.
		Activity browser = new AppDriver().start(new Intent(app, BrowserActivity.class).putExtra(BrowserActivity.EXTRA_URL, url).putExtra(BrowserActivity.EXTRA_SHOW_ANDROID_ZOOM_CONTROLS, true));

		assertFalse(AppDriver.isShown(browser.findViewById(R.id.activity_browser_no_connection_layout)));
		assertEquals(url, ((WebView) browser.findViewById(R.id.activity_browser_webview)).getUrl());
	}
}
