/*
 * A store product kind that, like the non-consumable one, only hands its id to the base class.
 */
package com.zenmeren.cointeractiveviewer.payment;

public class SubscriptionProduct extends BaseStoreProduct {

	public SubscriptionProduct(String productId) {
		super(productId);
	}
}
