/*
 * Serves the example library from a local content server, starts the app at its library menu and
 * waits until the billing helper has supplied paid1's price. One test taps that price and expects
 * the payment-failure message, no purchase recorded and the status unchanged. The other records a
 * purchase in the billing helper before start and expects paid1 bought but not downloaded. It then
 * consumes that purchase so later tests see none. Catalogs are always read from the library the
 * current library menu holds.
 */
package com.zenmeren.cointeractiveviewer.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.SelbeNex.app.AppDriver;
import com.SelbeNex.app.activities.SplashActivity;
import com.zenmeren.codroidbilling.util.IabHelper;
import com.zenmeren.codroidbilling.util.Purchase;
import com.zenmeren.cointeractiveviewer.activities.library.LibraryMenuActivity;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalogStatus;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import contentserver.ContentServer;

/**
 * The example library's catalog sold in the store ("Paid guide", paid1): the store stand-in takes no
 * payment, so it stays locked; only a purchase the store holds unlocks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class COIPaymentManagerTest {

	/**
	 * Serves the stubs folder; it is started inside startWithPricesShown and stopped after every
	 * test.
	 */
	private final ContentServer server = new ContentServer(new File("stubs/contentserver/library"), ContentServer.DEFAULT_PORT);
	private AppDriver driver;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void buyingEndsUnpaidAndTheCatalogStaysLocked() throws Exception {
		startWithPricesShown();
		assertEquals(LibraryCatalogStatus.NOT_BOUGHT, catalog("paid1").getStatus());

		driver.swipe("up");
		// The tap target is the price text returned for the product, so it is read from the
		// catalog's sku details rather than written into the test.
		driver.tap(catalog("paid1").getSkuDetails().getPrice());
		assertTrue(driver.describe(), driver.idleUntil(5000, () -> driver.texts().contains("The payment for Paid guide could not be made.")));
		assertNull(catalog("paid1").getPurchase());
		assertEquals(LibraryCatalogStatus.NOT_BOUGHT, catalog("paid1").getStatus());
		// a free catalog is not affected
		assertEquals(LibraryCatalogStatus.NOT_DOWNLOADED, catalog("cat1").getStatus());
	}

	@Test
	public void aPurchaseTheStoreHoldsUnlocksTheCatalog() throws Exception {
		Purchase purchase = new Purchase("inapp", "{\"productId\":\"com.example.demo.paid1\",\"purchaseToken\":\"test-paid1\",\"purchaseTime\":1}", "");
		// Added before the app starts, so the purchase is already held when the library first
		// loads its prices and purchases.
		IabHelper.addPurchaseForTest(purchase);
		try {
			startWithPricesShown();
			assertEquals(LibraryCatalogStatus.BOUGHT_AND_NOT_DOWNLOADED, catalog("paid1").getStatus());
		} finally {
			// the stand-in's purchases outlive the test
			new IabHelper(RuntimeEnvironment.getApplication(), null).consumeAsync(purchase, (consumed, result) -> { });
		}
	}

	/** Starts the app at the example library, once the store has given the prices. */
	private void startWithPricesShown() throws Exception {
		server.start();
		driver = new AppDriver();
		driver.launch(SplashActivity.class);
		// Waiting on the sku details as well as the menu means the price exists before any tap or
		// status check.
		assertTrue(driver.describe(), driver.idleUntil(10000, () -> driver.current() instanceof LibraryMenuActivity
				&& catalog("paid1").getSkuDetails() != null));
	}

	private LibraryCatalog catalog(String catalogId) {
		// Casts the current activity, so it may only be called while the library menu is in front.
		return ((LibraryMenuActivity) driver.current()).getCurrentLibrary().getCatalogWithId(catalogId);
	}
}
