/*
 * Prepares cat1 as already downloaded, launches the app and waits, without any tap, for the
 * scheduler to open the catalog viewer. It then checks through the application's viewer status
 * that cat1 is current at page 1.
 */
package com.zenmeren.cointeractiveviewer.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SelbeNex.app.AppDriver;
import com.SelbeNex.app.activities.SplashActivity;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerStatus;
import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogViewerActivity;
import com.zenmeren.cointeractiveviewer.model.library.DownloadedExampleLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scheduler the library screen starts with its library's action rules.
 */
@RunWith(RobolectricTestRunner.class)
public class COInteractiveViewerSchedulerTest {

	@Test
	public void ruleValidNowOpensItsCatalogPage() throws Exception {
		// Done before launch, so the library the menu loads already holds cat1 on disk and marked
		// downloaded.
		DownloadedExampleLibrary.cat1();
		final AppDriver driver = new AppDriver();
		driver.launch(SplashActivity.class);

		// The example library's rule r1 (every day, all day) opens cat1 at page 1 at the scheduler's
		// first check, 5 s after the library screen sets the library
		assertTrue(driver.describe(), driver.idleUntil(10000, () -> driver.current() instanceof CatalogViewerActivity));
		COInteractiveViewerStatus status = COInteractiveViewerApplication.getInstance().getCurrentViewerStatus();
		assertEquals("cat1", status.getCurrentCatalog().getCatalogId());
		// getPageNumber returns a boxed number, hence intValue for the comparison with 1.
		assertEquals(1, status.getCurrentCatalogPage().getPageNumber().intValue());
	}
}
