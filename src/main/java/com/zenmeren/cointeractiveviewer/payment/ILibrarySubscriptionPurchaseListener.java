/*
 * Callbacks for the outcome of buying a library subscription. On success, the subscription already
 * holds its purchase; on error, the store's message comes with it.
 */
package com.zenmeren.cointeractiveviewer.payment;

import com.zenmeren.cointeractiveviewer.model.library.LibrarySubscription;

public interface ILibrarySubscriptionPurchaseListener {
	void successPurchase(LibrarySubscription librarySubscription);
	void canceledPurchase(LibrarySubscription librarySubscription);
	void errorPurchase(LibrarySubscription librarySubscription, String message);
}
