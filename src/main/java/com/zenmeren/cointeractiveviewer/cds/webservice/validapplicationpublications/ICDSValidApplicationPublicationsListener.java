/*
 * Callbacks for the lookup's three outcomes: the parsed publication list, an error message, or a
 * cancelled login.
 */
package com.zenmeren.cointeractiveviewer.cds.webservice.validapplicationpublications;

import java.util.ArrayList;

public interface ICDSValidApplicationPublicationsListener {
	public void validApplicationPublicationsRetrieved(ArrayList<CDSValidApplicationPublicationInfo> validApplicationPublicationInfos);
	public void validApplicationPublicationsErrorRetrieving(String errorMessage);
	public void validApplicationPublicationsCancelledLogin();
}
