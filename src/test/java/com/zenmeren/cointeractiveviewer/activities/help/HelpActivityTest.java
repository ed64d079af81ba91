/*
 * Opens help from the library screen's menu and checks the flow holds the library's two images
 * with its indicator shown and the default image hidden. After a pause, it checks the selected
 * page's bitmap is 240x320.
 */
package com.zenmeren.cointeractiveviewer.activities.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.SelbeNex.app.AppDriver;
import com.SelbeNex.app.ExampleLibrary;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.genericviewflow.ViewFlow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The help screen, reached from the library screen's menu: the library's help images in a
 * swipeable flow with its indicator.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Rule
	public ExampleLibrary server = new ExampleLibrary();

	@Test
	public void showsTheLibrarysHelpImagesWithTheirIndicator() throws Exception {
		final AppDriver driver = server.libraryScreen();

		driver.tap("action_single");
		driver.tap(I18nUtils.getTranslatedResource(R.string.TR_AYUDA));
		assertTrue(driver.current() instanceof HelpActivity);
		ViewFlow flow = (ViewFlow) driver.find("help_viewflow");
		assertEquals(2, flow.getAdapter().getCount());
		assertEquals(View.VISIBLE, driver.find("help_viewflow_indicator").getVisibility());
		assertEquals(View.GONE, driver.find("help_viewflow_default_image").getVisibility());
		// Lets the flow settle before the selected page's bitmap is read.
		driver.idle(1000);
		ImageView page = (ImageView) flow.getSelectedView().findViewById(R.id.help_item_imagen);
		Bitmap image = ((BitmapDrawable) page.getDrawable()).getBitmap();
		assertEquals(240, image.getWidth());
		assertEquals(320, image.getHeight());
	}
}
