/*
 * Callback pair reporting whether payment setup succeeded or failed.
 */
package com.zenmeren.codroidbilling.interfaces;

public interface ISetupPaymentListener {
	
	public void successSetup();
	
	public void errorInSetup();

}
