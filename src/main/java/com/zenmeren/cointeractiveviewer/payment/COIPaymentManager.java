/*
 * Wraps an in-app billing helper to load store data for a library's catalogs and subscriptions,
 * and to run purchases. Setup is asynchronous. Its outcome is kept in serviceSetupOk, and
 * updateLibraryProductPaymentInfo runs setup first whenever that flag is false. The update then
 * chains two inventory queries: catalog SKUs first, then distinct subscription SKUs. Each query
 * writes a Purchase and SkuDetails onto the model objects, and the chain ends in exactly one
 * success or error callback. Purchase results reach the helper only through handleActivityResult,
 * which the hosting activity must call with its activity results.
 */
package com.zenmeren.cointeractiveviewer.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenmeren.codroidbilling.util.IabHelper;
import com.zenmeren.codroidbilling.util.IabResult;
import com.zenmeren.codroidbilling.util.Inventory;
import com.zenmeren.codroidbilling.util.Purchase;
import com.zenmeren.codroidbilling.util.SkuDetails;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibrarySubscription;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class COIPaymentManager {

	/**
	 * Built once in the constructor from the library's license key. Every billing call in this
	 * class goes through this helper.
	 */
	private IabHelper iabHelper;
	/**
	 * False until a setup callback reports success. Each setup attempt overwrites it, so a failed
	 * retry clears an earlier success.
	 */
	private boolean serviceSetupOk;
	
	/**
	 * The two values differ, so activity results for catalog purchases and subscription purchases
	 * can be told apart by request code.
	 */
	private static final int REQUEST_CODE_BUY_LIBRARY_CATALOG = 201;
	private static final int REQUEST_CODE_BUY_LIBRARY_SUBSCRIPTION = 202;

	/**
	 * Only builds the helper; no setup starts here. Setup begins with setupPayment or
	 * updateLibraryProductPaymentInfo.
	 */
	public COIPaymentManager(Context context, Library library) {
		iabHelper = new IabHelper(context, library.getGooglePlayLicenseKey());
	}
	
	public IabHelper getIabHelper() {
		return iabHelper;
	}
	
	/**
	 * Stores the result in serviceSetupOk before notifying the listener, so canBuy already
	 * reflects the outcome inside either callback.
	 */
	public void setupPayment(final ISetupPaymentListener listener) {
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				serviceSetupOk = result.isSuccess();
				if (result.isSuccess()) {
					listener.successSetup();
				}
				else {
					listener.errorInSetup();
				}
					
			}
		});
	}
	
	/**
	 * If setup has not yet succeeded, setup runs first. A setup failure is reported as an update
	 * error for this library, and no inventory query is made.
	 */
	public void updateLibraryProductPaymentInfo(final Library library, final IUpdateLibraryProductPaymentListener updateLibraryProductPaymentListener) {
		if (!serviceSetupOk) {
			setupPayment(new ISetupPaymentListener() {
				
				@Override
				public void successSetup() {
					doUpdateLibraryProductPaymentInfo(library, updateLibraryProductPaymentListener);
				}
				
				@Override
				public void errorInSetup() {
					updateLibraryProductPaymentListener.errorUpdatingLibraryPaymentInfo(library);
				}
			});
		}
		else {
			doUpdateLibraryProductPaymentInfo(library, updateLibraryProductPaymentListener);
		}
	}
	
	private void doUpdateLibraryProductPaymentInfo(Library library, IUpdateLibraryProductPaymentListener updateLibraryProductPaymentListener) {
		startUpdatingLibraryInAppPaymentInfo(library, updateLibraryProductPaymentListener);
	}
	
	/**
	 * Catalog step. An empty SKU list skips the store query and moves straight to subscriptions. A
	 * failed query ends the whole update with an error, so subscriptions are then never queried.
	 */
	private void startUpdatingLibraryInAppPaymentInfo(final Library library, final IUpdateLibraryProductPaymentListener updateLibraryProductPaymentListener) {
		ArrayList<String> skus = library.getCatalogSkus();
		if (skus.size() == 0) {
			updateLibrarySubscriptionsPaymentInfo(library, updateLibraryProductPaymentListener);
		}
		else {
			// The result arrives in the callback. Only a successful result applies the inventory
			// and continues to the subscription step.
			iabHelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
								
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					if (result.isSuccess()) {
						updateLibraryInAppsWithInventory(library, inv);
						updateLibrarySubscriptionsPaymentInfo(library, updateLibraryProductPaymentListener);
						
					}
					else {
						updateLibraryProductPaymentListener.errorUpdatingLibraryPaymentInfo(library);
					}
				}
			});
		}
	}


	/**
	 * Subscription step, and the last step of the update. For example, subscriptions with SKUs
	 * "a", "a", null and "b" produce the query list ["a", "b"]. With no SKUs at all, success is
	 * reported without a query, so a library with neither kind of SKU succeeds as soon as setup
	 * succeeds.
	 */
	private void updateLibrarySubscriptionsPaymentInfo(final Library library, final IUpdateLibraryProductPaymentListener updateLibraryProductPaymentListener) {
		ArrayList<String> skusSubscriptions = new ArrayList<String>();
		for (LibrarySubscription librarySubscription : library.getAndroidSubscriptions()) {
			// Skips null and repeated SKUs so each one is requested once.
			if (librarySubscription.getSku() != null && !skusSubscriptions.contains(librarySubscription.getSku())) {
				skusSubscriptions.add(librarySubscription.getSku());
			}
		}
		
		if (skusSubscriptions.size() == 0) {
			updateLibraryProductPaymentListener.successUpdatingLibraryPaymentInfo(library);
		}
		else {
			iabHelper.queryInventoryAsync(true, skusSubscriptions, new IabHelper.QueryInventoryFinishedListener() {
				
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					if (result.isSuccess()) {
						updateLibrarySubscriptionsWithInventory(library, inv);
						updateLibraryProductPaymentListener.successUpdatingLibraryPaymentInfo(library);
						
					}
					else {
						updateLibraryProductPaymentListener.errorUpdatingLibraryPaymentInfo(library);
					}
				}
			});
		}
	}

	/**
	 * Walks every descendant catalog, not only the top level. It overwrites each catalog's earlier
	 * purchase and details with whatever the inventory returns for that SKU.
	 */
	protected void updateLibraryInAppsWithInventory(Library library, Inventory inv) {
		for (LibraryCatalog libraryCatalog : library.getAllDescendantCatalogs()) {
			if (libraryCatalog.getSku() != null) {
				Purchase purchase = inv.getPurchase(libraryCatalog.getSku());
				SkuDetails skuDetails = inv.getSkuDetails(libraryCatalog.getSku());
				libraryCatalog.setPurchase(purchase);
				libraryCatalog.setSkuDetails(skuDetails);
			}
		}
	}
	
	/**
	 * A SKU shared by several subscriptions gives each of them the same purchase and details.
	 */
	protected void updateLibrarySubscriptionsWithInventory(Library library, Inventory inv) {
		for (LibrarySubscription librarySubscription : library.getAndroidSubscriptions()) {
			if (librarySubscription.getSku() != null) {
				Purchase purchase = inv.getPurchase(librarySubscription.getSku()); 
				SkuDetails skuDetails = inv.getSkuDetails(librarySubscription.getSku());
				librarySubscription.setPurchase(purchase);
				librarySubscription.setSkuDetails(skuDetails);
			}
		}
	}
	
	/**
	 * On success, the purchase is stored on the catalog before the listener is told, so the
	 * listener sees the updated model. On failure, the result's message is passed on.
	 */
	public void buyLibraryCatalog(Activity sourceActivity, final LibraryCatalog libraryCatalog, final ILibraryCatalogPurchaseListener purchaseListener) {
		
		iabHelper.launchPurchaseFlow(sourceActivity, libraryCatalog.getSku(), REQUEST_CODE_BUY_LIBRARY_CATALOG, new IabHelper.OnIabPurchaseFinishedListener() {
			
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				if (result.isSuccess()) {
					libraryCatalog.setPurchase(info);
					purchaseListener.successPurchase(libraryCatalog);
				}
				else {
					purchaseListener.errorPurchase(libraryCatalog, result.getMessage());
				}
			}
		}, null);		
	}

	/**
	 * Mirrors buyLibraryCatalog for a subscription: the purchase is stored first, then the
	 * listener is notified.
	 */
	public void buyLibrarySubscription(Activity sourceActivity, final LibrarySubscription librarySubscription, final ILibrarySubscriptionPurchaseListener purchaseListener) {

		iabHelper.launchPurchaseFlow(sourceActivity, librarySubscription.getSku(), REQUEST_CODE_BUY_LIBRARY_SUBSCRIPTION, new IabHelper.OnIabPurchaseFinishedListener() {
			
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				if (result.isSuccess()) {
					librarySubscription.setPurchase(info);
					purchaseListener.successPurchase(librarySubscription);
				}
				else {
					purchaseListener.errorPurchase(librarySubscription, result.getMessage());
				}
			}
		}, null);
	}

	
	@SuppressWarnings("unused")
	private Purchase createFakeSubscriptionPurchaseForLibrarySubscription(LibrarySubscription librarySubscription) {
		JSONObject o = new JSONObject();
		try {
			o.put("packageName", librarySubscription.getSku());
			o.put("productId", librarySubscription.getSku());
			o.put("purchaseTime", new Date().getTime());
			return new Purchase("subs", o.toString(), "");
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	
	@SuppressWarnings("unused")
	private Purchase createFakeInAppPurchaseForLibrarySubscription(LibrarySubscription librarySubscription) {
		JSONObject o = new JSONObject();
		try {
			o.put("packageName", librarySubscription.getSku());
			o.put("productId", librarySubscription.getSku());
			o.put("purchaseTime", new Date().getTime());
			return new Purchase("inapp", o.toString(), "");
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * True only when the most recent setup attempt succeeded.
	 */
	public boolean canBuy() {
		return serviceSetupOk;
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Consumes the purchase currently held by the catalog, asynchronously. The catalog's own
	 * purchase field is not changed here. The outcome goes only to the given listener.
	 */
	public void removePurchase(LibraryCatalog catalog,
								IabHelper.OnConsumeFinishedListener listener) {
		iabHelper.consumeAsync(catalog.getPurchase(),listener);
	}

}
