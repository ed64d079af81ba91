/*
 * Holds a parsed server reply: the inventory that was checked, a success flag and an error text.
 * ok stays false until setOk(true) is called, and getPurchase goes through the inventory set by
 * setInventory.
 */
package com.zenmeren.codroidbilling.webservice;

import com.zenmeren.codroidbilling.util.Inventory;
import com.zenmeren.codroidbilling.util.Purchase;

/**
 * Reply of the subscription check server. It carries the inventory that was sent, whose purchases
 * the parser updates with the server's dates; ok is true only for a SUCCESS code.
 */
public class CheckSubscrResponse {
	private Inventory inventory;
	/**
	 * Defaults to false, so a reply never marked ok counts as a failure.
	 */
	private boolean ok;
	private String error;

	public Inventory getInventory() {
		return inventory;
	}

	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * The inventory's purchase for this sku, or null when it has none.
	 */
	public Purchase getPurchase(String sku) {
		// Needs setInventory first; with no inventory set this throws NullPointerException.
		return inventory.getPurchase(sku);
	}
}
