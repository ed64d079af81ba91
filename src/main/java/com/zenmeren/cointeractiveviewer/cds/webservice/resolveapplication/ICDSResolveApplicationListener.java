/*
 * Callbacks reporting the resolved application values, a resolution error message, or a cancelled
 * login.
 */
package com.zenmeren.cointeractiveviewer.cds.webservice.resolveapplication;

public interface ICDSResolveApplicationListener {

	void applicationResolved(String applicationManagerUrl, String applicationId, String cdsConfigUrl);
	void applicationResolvedWithError(String errorMessage);
	void applicationResolvedCancelledLogin();
	
}
