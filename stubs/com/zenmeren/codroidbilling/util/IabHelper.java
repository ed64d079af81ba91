/*
 * Stand-in for the app store's in-app billing service (the helper that binds the store's billing
 * service on the device). It answers as a store where nothing has been paid: setup succeeds, the
 * queried products come back with details and a price, the inventory holds no purchases, every
 * purchase flow ends cancelled (unpaid), and consuming a purchase the store does not hold fails.
 * Only a test's own call to addPurchaseForTest puts an owned purchase in this store. No key,
 * setting or date adds one; there is no network and no store activity.
 */
package com.zenmeren.codroidbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing helper answering as an unpaid store. Listeners are called before the call returns, on
 * the calling thread.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/**
	 * The store's price for every product it lists, formatted in the device's currency like the
	 * store's price text.
	 */
	private static final double STAND_IN_PRICE = 0.99;

	/**
	 * Purchases the store holds, by sku. Filled only by addPurchaseForTest, emptied by consume.
	 */
	private static final Map<String, Purchase> ownedPurchases = new LinkedHashMap<String, Purchase>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The key would verify the store's signatures; this store signs nothing, so it is not used.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * For tests only: makes the store hold this purchase, as if the user had paid for it.
	 */
	public static void addPurchaseForTest(Purchase purchase) {
		synchronized (ownedPurchases) {
			ownedPurchases.put(purchase.getSku(), purchase);
		}
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/**
	 * Nothing is bound, so there is nothing to release.
	 */
	public void dispose() {
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * The inventory holds every purchase the store holds and, when querySkuDetails is true, the
	 * details of each sku in moreSkus.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		synchronized (ownedPurchases) {
			for (Purchase purchase : ownedPurchases.values()) {
				inv.addPurchase(purchase);
			}
		}
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				inv.addSkuDetails(buildSkuDetails(sku));
			}
		}
		// The library's helper runs the query on a background thread and posts the listener to a
		// handler, so its listener runs after queryInventoryAsync returns; here the listener runs
		// before the call returns.
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public HashMap<String, SkuDetails> querySkusDetails(String packageName, ArrayList<String> skus, String itemType)
			throws RemoteException, JSONException {
		HashMap<String, SkuDetails> details = new HashMap<String, SkuDetails>();
		for (String sku : skus) {
			details.put(sku, buildSkuDetails(sku));
		}
		return details;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		finishPurchaseFlow(sku, listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		finishPurchaseFlow(sku, listener);
	}

	/**
	 * No flow waits for an activity result: each one has already reported to its listener.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Succeeds only for a purchase the store holds (same sku and token), which it then drops.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean consumed = false;
		if (purchase != null) {
			synchronized (ownedPurchases) {
				Purchase owned = ownedPurchases.get(purchase.getSku());
				if (owned != null && TextUtils.equals(owned.getToken(), purchase.getToken())) {
					ownedPurchases.remove(purchase.getSku());
					consumed = true;
				}
			}
		}
		if (consumed) {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume."));
		}
		else {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming: item not owned."));
		}
	}

	/**
	 * An owned sku answers "already owned" with the held purchase; any other ends as cancelled by
	 * the user, with no purchase, since this store takes no payment.
	 */
	private void finishPurchaseFlow(String sku, OnIabPurchaseFinishedListener listener) {
		Purchase owned;
		synchronized (ownedPurchases) {
			owned = ownedPurchases.get(sku);
		}
		if (owned != null) {
			// The library's helper answers a sku that is already owned with response 7 and a null
			// purchase; this stub passes the held purchase instead.
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned."), owned);
		}
		else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase cancelled: no payment was made."), null);
		}
	}

	/**
	 * The store's JSON for one product, read back as SkuDetails.
	 */
	private SkuDetails buildSkuDetails(String sku) {
		try {
			JSONObject o = new JSONObject();
			o.put("productId", sku);
			o.put("price", NumberFormat.getCurrencyInstance().format(STAND_IN_PRICE));
			return new SkuDetails(o.toString());
		}
		catch (JSONException e) {
			// Only strings are put, so the JSON is always valid.
			throw new IllegalStateException(e);
		}
	}

}
