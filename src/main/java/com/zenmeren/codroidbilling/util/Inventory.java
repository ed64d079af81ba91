/*
 * Keeps two HashMaps keyed by sku, filled by addPurchase and addSkuDetails and read by the
 * lookups. getAllPurchases filters the purchases by item type. addSkuDetails is package-private,
 * so only this package can add product details, while purchases can be added from anywhere.
 */
package com.zenmeren.codroidbilling.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the store answered to an inventory query: the owned purchases and the details of the
 * queried products, each keyed by sku. Adding a purchase or details for a sku replaces the earlier
 * one.
 */
public class Inventory {

	private Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
	private Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

	public Inventory() {
	}

	public void addPurchase(Purchase purchase) {
		// A purchase whose JSON had no productId has a null sku and is stored under the null key,
		// which HashMap accepts.
		purchaseMap.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(SkuDetails skuDetails) {
		skuMap.put(skuDetails.getSku(), skuDetails);
	}

	/**
	 * Null when the sku is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	/**
	 * Null when the store gave no details for the sku.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public boolean hasPurchases() {
		return !purchaseMap.isEmpty();
	}

	/**
	 * The owned purchases of the given item type ("inapp" or "subs").
	 */
	public List<Purchase> getAllPurchases(String itemType) {
		List<Purchase> result = new ArrayList<Purchase>();
		for (Purchase purchase : purchaseMap.values()) {
			// The argument is the receiver of equals, so a null itemType throws
			// NullPointerException, and a purchase with a null type never matches.
			if (itemType.equals(purchase.getItemType())) {
				result.add(purchase);
			}
		}
		// A new list on every call, so changing it leaves the inventory as it was.
		return result;
	}

}
