/*
 * Carries the outcome of resolving a share token: on success, a true flag with the application
 * manager URL, application id and config URL; on failure, a false flag with an error message. The
 * two static factories build it, each setting only the fields that belong to its outcome and
 * leaving the rest null.
 */
package com.zenmeren.cointeractiveviewer.cds.webservice.resolveapplication;

public class CDSResolveApplicationResult {
	private boolean success;
	private String errorMessage;
	private String applicationManagerUrl;
	private String applicationId;
	private String cdsConfigUrl;
	
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getApplicationManagerUrl() {
		return applicationManagerUrl;
	}
	public void setApplicationManagerUrl(String applicationManagerUrl) {
		this.applicationManagerUrl = applicationManagerUrl;
	}
	
	public String getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
	
	public String getCdsConfigUrl() {
		return cdsConfigUrl;
	}
	public void setCdsConfigUrl(String cdsConfigUrl) {
		this.cdsConfigUrl = cdsConfigUrl;
	}
	
	/**
	 * Sets success to true and stores the three values as given. errorMessage stays null, so it is
	 * meaningful only when isSuccess is false.
	 */
	public static CDSResolveApplicationResult createSuccessResultWithApplicationInfo(String applicationManagerUrl, String applicationId, String cdsConfigUrl) {
		CDSResolveApplicationResult res = new CDSResolveApplicationResult();
		res.setSuccess(true);
		res.setApplicationId(applicationId);
		res.setApplicationManagerUrl(applicationManagerUrl);
		res.setCdsConfigUrl(cdsConfigUrl);
		return res;
	}
	
	/**
	 * Leaves the three application fields null, so a failed result carries only the flag and the
	 * message.
	 */
	public static CDSResolveApplicationResult createErrorResultWithMessage(String errorMessage) {
		CDSResolveApplicationResult res = new CDSResolveApplicationResult();
		res.setSuccess(false);
		res.setErrorMessage(errorMessage);
		return res;
	}
	
}
