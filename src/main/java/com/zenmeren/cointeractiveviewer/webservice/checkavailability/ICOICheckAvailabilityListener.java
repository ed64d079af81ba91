package com.zenmeren.cointeractiveviewer.webservice.checkavailability;

/**
 * Receives the outcome of an availability check: available with a publication limit, updates
 * blocked, or completely blocked, with the blocked cases carrying an error message.
 */
public interface ICOICheckAvailabilityListener {
	/**
	 * Called when the application is available, with its publication limit.
	 * 
	 * @param limitPublications
	 */
	public void applicationAvailableWithLimitPublications(Integer limitPublications);

	/**
	 * Called when the application is completely blocked.
	 * 
	 * @param errorMessage
	 */
	public void applicationCompletelyBlocked(String errorMessage);

	/**
	 * Called when updates of the application are blocked.
	 * 
	 * @param errorMessage
	 */
	public void applicationUpdatesBlocked(String errorMessage);
}
