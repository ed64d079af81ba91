/*
 * Sets the three notification keys as system properties, launches the app from its splash screen
 * and feeds pushes once the library menu is up. A push of type u while the app is in front shows a
 * dialog whose Accept hands the push's url to another app. After going back, a txt push without
 * aps posts nothing, while one with an alert posts a single notification. Opening that
 * notification returns to the library menu showing the push's title and text.
 */
package com.zenmeren.cointeractiveviewer.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SelbeNex.app.AppDriver;
import com.SelbeNex.app.AppRun;
import com.SelbeNex.app.ExampleLibrary;
import com.SelbeNex.app.activities.SplashActivity;
import com.zenmeren.cointeractiveviewer.activities.library.LibraryMenuActivity;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Push turned on by the manifest's Parse keys (as the start's -Dmeta switches set them, before the app
 * starts), and pushes handed to Parse's receiver as the push network hands them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = AppRun.MetaDataSwitches.class)
public class NotificationsReceiverTest {

	/**
	 * Indexed by the test as app key, client key and server URL, so the order here matters.
	 */
	private static final String[] KEYS = {"meta.NOTIFICATIONS_APP_KEY", "meta.NOTIFICATIONS_CLIENT_KEY", "meta.NOTIFICATIONS_SERVER_URL"};

	@Rule
	public ExampleLibrary server = new ExampleLibrary();

	@After
	public void clearKeys() {
		// System properties outlive the test in the JVM, so each key is removed even when the test
		// fails, leaving later tests without push.
		for (String key : KEYS) {
			System.clearProperty(key);
		}
	}

	/**
	 * Builds the push JSON; aps is appended as raw text after the url field, so it must be empty
	 * or begin with a comma for the JSON to stay valid.
	 */
	private static String push(String type, String aps) {
		return "{\"action\":\"com.SelbeNex.app.UPDATE_STATUS\",\"t\":\"Garden\",\"tp\":\"" + type + "\",\"url\":\"http://localhost:8089/\"" + aps + "}";
	}

	@Test
	public void pushInFrontShowsItsDialogAndBehindPostsANotificationThatOpensTheMessageOnTheMainScreen() throws Exception {
		System.setProperty(KEYS[0], "gardenapp");
		System.setProperty(KEYS[1], "gardenclient");
		System.setProperty(KEYS[2], "http://localhost:8089/parse/");
		final AppDriver driver = new AppDriver();
		driver.launch(SplashActivity.class);
		assertTrue(driver.describe(), driver.idleUntil(10000, () -> driver.current() instanceof LibraryMenuActivity));

		driver.receivePush(push("u", ",\"aps\":{\"alert\":\"The garden is open\"}"));
		assertTrue(driver.describe(), driver.texts().containsAll(List.of("Garden", "The garden is open")));
		driver.tap("Accept");
		// Accept hands an intent to another app whose data is the push's url.
		assertEquals("http://localhost:8089/", driver.forOtherApps.get(0).getDataString());

		driver.back();
		driver.receivePush(push("txt", ""));
		assertEquals("a push without aps shows nothing", 0, driver.notifications().size());
		driver.receivePush(push("txt", ",\"aps\":{\"alert\":\"Roses in bloom\"}"));
		assertEquals(1, driver.notifications().size());
		// Opens the one notification posted just before, whose alert text must then show on the
		// main screen.
		driver.openNotification();
		assertTrue(driver.describe(), driver.idleUntil(10000, () -> driver.current() instanceof LibraryMenuActivity
				&& driver.texts().containsAll(List.of("Garden", "Roses in bloom"))));
	}
}
