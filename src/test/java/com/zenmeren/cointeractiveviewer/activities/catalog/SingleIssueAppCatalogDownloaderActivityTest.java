package com.zenmeren.cointeractiveviewer.activities.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.SelbeNex.app.AppDriver;
import com.SelbeNex.app.ExampleLibrary;
import com.SelbeNex.app.activities.SplashActivity;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.commons.i18n.I18nUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Single-issue mode (LAUNCH_MODE CATALOG): the app downloads its one catalog and opens it, offers
 * the catalog's updates, and on a first run unpacks the initial package the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleIssueAppCatalogDownloaderActivityTest {

	@Rule
	public ExampleLibrary server = new ExampleLibrary();

	private Bundle metaData;

	/** The manifest's meta-data, as the splash screen reads it, switched to single-issue mode. */
	@Before
	public void singleIssueMode() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		metaData.putString("LAUNCH_MODE", "CATALOG");
		server.edit("library.xml", "<libraryId>demo</libraryId>", "$0<singleIssueApp>true</singleIssueApp>");
	}

	private static Activity viewerOf(final AppDriver driver, String catalogId) {
		boolean opened = driver.idleUntil(10000, () -> driver.current() instanceof CatalogViewerActivity);
		assertTrue(driver.describe(), opened);
		assertEquals(catalogId, driver.current().getIntent().getStringExtra("EXTRA_LIBRARY_CATALOG_ID"));
		return driver.current();
	}

	private static LibraryCatalog cat1(Activity viewer) {
		return ((CatalogViewerActivity) viewer).getCurrentLibrary().getCatalogWithId("cat1");
	}

	@Test
	public void downloadsTheCatalogOpensItAndOffersItsUpdate() throws Exception {
		final AppDriver driver = new AppDriver();
		driver.launch(SplashActivity.class);
		final boolean[] downloaderShown = new boolean[1];
		driver.idleUntil(5000, () -> downloaderShown[0] |= driver.current() instanceof SingleIssueAppCatalogDownloaderActivity);
		assertTrue(driver.describe(), downloaderShown[0]);
		Activity viewer = viewerOf(driver, "cat1");
		assertTrue(new File(cat1(viewer).getLocalBaseDir(), "images/p0.png").isFile());

		// a new version of the catalog on the server, seen when the app is started again
		server.edit("library.xml", "<version>3</version>", "<version>4</version>");
		server.edit("library.xml", "(?s)(<catalogId>cat1</catalogId>(?:(?!</catalog>).)*?<version>)1(</version>)", "$12$2");
		viewer.finish();
		driver.launch(SplashActivity.class);
		viewer = viewerOf(driver, "cat1");
		String offer = I18nUtils.getTranslatedResource(R.string.TR_HAY_UNA_ACTUALIZACION_DISPONIBLE_DESEAS_ACTUALIZAR);
		boolean offered = driver.idleUntil(5000, () -> driver.texts().contains(offer));
		assertTrue(driver.describe(), offered);
		driver.tap(I18nUtils.getTranslatedResource(R.string.TR_OK));
		String downloaded = I18nUtils.getTranslatedResource(R.string.TR_ACTUALIZACION_DESCARGADA_ABRIR);
		boolean updated = driver.idleUntil(5000, () -> driver.texts().contains(downloaded));
		assertTrue(driver.describe(), updated);
		driver.tap(I18nUtils.getTranslatedResource(R.string.TR_ABRIR));
		assertEquals("2", cat1(viewer).getLastDownloadedVersion());
	}

	// a download that fails partway (the server lacks a file; tried 4 times) shows its error and
	// doesn't leave the catalog counted as downloading
	@Test
	public void aDownloadThatFailsPartwayEndsWithItsError() throws Exception {
		server.file("cat1/images/star.png").delete();
		final AppDriver driver = new AppDriver();
		driver.launch(SplashActivity.class);
		String error = I18nUtils.getTranslatedResource(R.string.TR_SE_HA_PRODUCIDO_UN_ERROR_EN_LA_DESCARGA_DEL_CATALOGO_VUELVALO_A_INTENTAR);
		boolean failed = driver.idleUntil(25000, () -> driver.texts().contains(error));
		assertTrue(driver.describe(), failed);
		assertFalse(((SingleIssueAppCatalogDownloaderActivity) driver.current()).getCurrentLibrary().getCatalogWithId("cat1").isDownloading());
	}

	/**
	 * A first run with no content server: the library and catalog the manifest names (here on the
	 * SD card, ALLOW_SDCARD_LOAD) are unpacked and the catalog opens.
	 */
	@Test
	public void unpacksTheInitialPackageOnTheFirstRun() throws Exception {
		server.server().stop();
		metaData.putBoolean("ALLOW_SDCARD_LOAD", true);
		metaData.putString("SDCARD_LOAD_LIBRARY_XML", server.file("library.xml").getAbsolutePath());
		metaData.putString("SDCARD_LOAD_CATALOG", server.file("cat1/infocatalog.xml").getAbsolutePath());

		final AppDriver driver = new AppDriver();
		driver.launch(SplashActivity.class);
		Activity viewer = viewerOf(driver, "cat1");
		LibraryCatalog cat1 = cat1(viewer);
		assertTrue(cat1.isDownloaded());
		assertTrue(new File(cat1.getLocalBaseDir(), "images/p0.png").isFile());
	}
}
