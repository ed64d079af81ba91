/*
 * Reads a product's JSON: productId is required, since getString throws JSONException when it is
 * absent, while a missing price leaves it null.
 */
package com.zenmeren.codroidbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of one product, read from the store's JSON string (productId, price). The price
 * is the store's formatted text, shown as it comes on the buy buttons.
 */
public class SkuDetails {

	private String sku;
	private String price;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		// Unlike Purchase, a product without an id fails to parse instead of giving a null sku.
		this.sku = o.getString("productId");
		this.price = o.optString("price", null);
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

}
