package com.zenmeren.cointeractiveviewer.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.SelbeNex.app.AppDriver;
import com.SelbeNex.app.activities.SplashActivity;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.activities.library.LibraryMenuActivity;
import com.zenmeren.cointeractiveviewer.model.library.DownloadedExampleLibrary;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message as Parse hands it to the app: a broadcast of com.SelbeNex.app.UPDATE_STATUS whose
 * com.parse.Data extra is the push's JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent push() {
		return new Intent("com.SelbeNex.app.UPDATE_STATUS").setPackage(app.getPackageName()).putExtra("com.parse.Data",
				"{\"action\":\"com.SelbeNex.app.UPDATE_STATUS\",\"aps\":{\"alert\":\"A new issue is out\"},\"t\":\"News\",\"tp\":\"txt\"}");
	}

	@Test
	public void pushInTheForegroundShowsTheMessageOnTheLibraryScreen() throws Exception {
		// The screens take push messages only when push is on, which the manifest's Parse keys turn
		// on; they stay empty here, so the test turns on what they would, without starting Parse
		Field enabled = COInteractiveViewerApplication.class.getDeclaredField("notificationsEnabled");
		enabled.setAccessible(true);
		enabled.setBoolean(app, true);
		DownloadedExampleLibrary.cat1();
		AppDriver driver = new AppDriver();
		driver.launch(LibraryMenuActivity.class);

		app.sendBroadcast(push());
		driver.idle(100);

		assertTrue(driver.describe(), driver.topDialog() != null);
		assertTrue(driver.describe(), driver.texts().containsAll(List.of("News", "A new issue is out")));
	}

	@Test
	public void pushInTheBackgroundPostsANotificationThatOpensTheStartScreenWithTheMessage() {
		app.sendBroadcast(push());
		shadowOf(Looper.getMainLooper()).idle();

		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		Intent opens = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("A new issue is out", opens.getStringExtra(NotificationsReceiver.EXTRA_NOTIFICATION_MESSAGE));
		assertEquals("News", opens.getStringExtra(NotificationsReceiver.EXTRA_NOTIFICATION_TITLE));
	}
}
