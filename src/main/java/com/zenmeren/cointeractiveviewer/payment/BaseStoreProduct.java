/*
 * Abstract base holding a product id fixed in the constructor; subclasses add how the product is
 * sold.
 */
package com.zenmeren.cointeractiveviewer.payment;

/**
 * A product of the store a catalog is sold as, identified by its store product id (sku). The
 * subclass says how it is sold: once for good, or by subscription.
 */
public abstract class BaseStoreProduct {

	/**
	 * Set once at construction; there is no setter.
	 */
	private String productId;

	public BaseStoreProduct(String productId) {
		this.productId = productId;
	}
}
