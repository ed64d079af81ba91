/*
 * Parses a purchase from the store's JSON when it is built and keeps the raw JSON and signature
 * beside the parsed fields. Only the constructor reads the JSON; the renewal flag and the paid
 * dates are changed afterwards only through setters. Missing keys give null strings and a zero
 * purchase time rather than failing, so the only parse error is JSON that is not an object.
 */
package com.zenmeren.codroidbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One purchase as the store reports it: its item type ("inapp" or "subs"), the store's JSON string
 * and the store's signature of it. The fields the app reads are taken from the JSON (packageName,
 * productId, purchaseTime, purchaseToken). The JSON and signature are kept untouched so the
 * purchase can be stored and rebuilt. The subscription check service adds the renewal flag and
 * the paid period afterwards.
 */
public class Purchase {

	private String itemType;
	private String originalJson;
	private String signature;
	private String packageName;
	private String sku;
	private long purchaseTime;
	private String token;
	/**
	 * False until setAutoRenewing runs; the constructor never reads it from the JSON.
	 */
	private boolean autoRenewing;
	/**
	 * Both dates stay null until their setters run.
	 */
	private Date pagadoDesde;
	private Date pagadoHasta;

	/**
	 * @throws JSONException if jsonPurchaseInfo is not a JSON object
	 */
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		// The JSONObject constructor is the only step that can throw, and it does so before any
		// parsed field is set.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// The null fallback makes an absent key give null rather than an empty string.
		this.packageName = o.optString("packageName", null);
		this.sku = o.optString("productId", null);
		// optLong gives 0 when the key is absent or its value can't be read as a number.
		this.purchaseTime = o.optLong("purchaseTime");
		this.token = o.optString("purchaseToken", null);
	}

	public String getItemType() {
		return itemType;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * Milliseconds since the epoch; 0 when the JSON has none.
	 */
	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getToken() {
		return token;
	}

	public void setAutoRenewing(boolean autoRenewing) {
		this.autoRenewing = autoRenewing;
	}

	public void setPagadoDesde(Date pagadoDesde) {
		this.pagadoDesde = pagadoDesde;
	}

	public void setPagadoHasta(Date pagadoHasta) {
		this.pagadoHasta = pagadoHasta;
	}

}
