/*
 * Callbacks for the outcome of a login prompt: entered credentials, or cancellation.
 */
package com.zenmeren.cointeractiveviewer.login;

public interface ILoginManagerListener {
	
	public void loginWithUsername(String aUsername, String aPassword);
	public void loginCancelled();
	
}
