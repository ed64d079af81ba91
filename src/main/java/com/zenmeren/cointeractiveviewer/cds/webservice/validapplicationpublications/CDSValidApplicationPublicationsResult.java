/*
 * Outcome of the valid-publications request: a success flag with either the parsed publication
 * list or an error message. Each static factory fills only one of these, so a success has a null
 * message and a failure has a null list, though the setters can still change any field later.
 */
package com.zenmeren.cointeractiveviewer.cds.webservice.validapplicationpublications;

import java.util.ArrayList;

public class CDSValidApplicationPublicationsResult {
	// ATTRIBUTES
	private boolean success;
	private String errorMessage;
	private ArrayList<CDSValidApplicationPublicationInfo> publicationInfos;
	
	// MARK: - Getters/Setters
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
	
	public ArrayList<CDSValidApplicationPublicationInfo> getPublicationInfos() {
		return publicationInfos;
	}
	
	public void setPublicationInfos(ArrayList<CDSValidApplicationPublicationInfo> publicationInfos) {
		this.publicationInfos = publicationInfos;
	}
	
	// MARK: - Helpers
	public static CDSValidApplicationPublicationsResult createSuccessResultWithValidPublicationInfos(ArrayList<CDSValidApplicationPublicationInfo> publicationInfos) {
		CDSValidApplicationPublicationsResult result = new CDSValidApplicationPublicationsResult();
		
		result.setSuccess(true);
		result.setPublicationInfos(publicationInfos);
		
		return result;
	}
	
	/**
	 * Stores the message as given. Callers pass either a translated text or an exception message,
	 * and the exception message may be null.
	 */
	public static CDSValidApplicationPublicationsResult createErrorResultWithInputStream(String message) {
		CDSValidApplicationPublicationsResult result = new CDSValidApplicationPublicationsResult();
		
		result.setSuccess(false);
		result.setErrorMessage(message);
		
		return result;
	}
}
