/*
 * Plain data for a calendar action, set field by field; it adds five event fields to
 * BaseCatalogAction.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

import java.util.Date;

/**
 * An event to add to the device calendar. The dates are null when absent or unparsable.
 */
public class AddEventToCalendarAction extends BaseCatalogAction {
    //properties
    private String title;
    /**
     * The text fields are stored as given and may be null.
     */
    private String eventDescription;
    private String eventAddress;
    private Date startDate;
    private Date endDate;

    //Getters-Setters
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public String getEventAddress() {
        return eventAddress;
    }

    public void setEventAddress(String eventAddress) {
        this.eventAddress = eventAddress;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Keeps the given Date itself, so changing that Date later also changes the stored start.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Keeps the given Date itself, like setStartDate; nothing checks that the end comes after the
     * start.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
