/*
 * Callbacks for the outcome of buying a library catalog. On success, the catalog already holds the
 * new purchase.
 */
package com.zenmeren.cointeractiveviewer.payment;

import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;

public interface ILibraryCatalogPurchaseListener {
	void successPurchase(LibraryCatalog libraryCatalog);
	void canceledPurchase(LibraryCatalog libraryCatalog);
	void errorPurchase(LibraryCatalog libraryCatalog, String message);
}
