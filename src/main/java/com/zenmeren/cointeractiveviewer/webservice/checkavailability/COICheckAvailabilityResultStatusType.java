/*
 * Availability states that the parser maps from status values 1, 2 and 3.
 */
package com.zenmeren.cointeractiveviewer.webservice.checkavailability;

public enum COICheckAvailabilityResultStatusType {

	NORMAL, UPDATES_BLOCKED, COMPLETELY_BLOCKED

}
