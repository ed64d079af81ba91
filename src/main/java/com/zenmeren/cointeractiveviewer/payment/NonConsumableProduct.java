/*
 * A store product kind that only hands its product id to the base class.
 */
package com.zenmeren.cointeractiveviewer.payment;

public class NonConsumableProduct extends BaseStoreProduct {

	public NonConsumableProduct(String productId) {
		super(productId);
	}
}
