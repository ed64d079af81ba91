/*
 * Ends a library payment-info update: success once all requested store data is applied, error
 * otherwise.
 */
package com.zenmeren.cointeractiveviewer.payment;

import com.zenmeren.cointeractiveviewer.model.library.Library;

public interface IUpdateLibraryProductPaymentListener {
	void successUpdatingLibraryPaymentInfo(Library library);
	void errorUpdatingLibraryPaymentInfo(Library library);
}
