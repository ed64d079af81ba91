/*
 * Reports whether asynchronous billing setup finished successfully or failed.
 */
package com.zenmeren.cointeractiveviewer.payment;

public interface ISetupPaymentListener {
	public void successSetup();
	public void errorInSetup();
}
