package com.zenmeren.cointeractiveviewer.activities.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.SelbeNex.app.AppDriver;
import com.SelbeNex.app.ExampleLibrary;

import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The video screen as the library screen opens it for the example library's downloaded video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class VideoActivityTest {

	@Rule
	public ExampleLibrary server = new ExampleLibrary();

	// the frame shown is shared as a JPEG that the app it goes to may read
	@Test
	public void sharingSendsTheFrameShownAsAPictureTheOtherAppCanRead() throws Exception {
		final AppDriver driver = server.libraryScreen();
		driver.tapIn("Video", "category_item_download_button");
		assertTrue(driver.describe(), driver.idleUntil(5000, () -> AppDriver.isShown(driver.findIn("Video", "category_item_show_button"))));
		// the device's decoder, which gives this frame at the start of the clip
		Uri clip = Uri.fromFile(ExampleLibrary.catalog(driver, "video1").getLocalFile());
		ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), clip, 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		driver.tapIn("Video", "category_item_show_button");
		assertTrue(driver.current() instanceof VideoActivity);

		driver.tap("action_single");
		driver.idle(500);

		assertNull(driver.topDialog());
		Intent share = driver.forOtherApps.get(0);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		InputStream picture = RuntimeEnvironment.getApplication().getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(0xFF, picture.read());
		assertEquals(0xD8, picture.read());
	}
}
