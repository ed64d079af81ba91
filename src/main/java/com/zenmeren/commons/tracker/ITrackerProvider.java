/*
 * TrackerManager forwards its calls here unchanged and passes null as the event value and as a
 * missing sub-screen, so implementations must accept those nulls.
 */
package com.zenmeren.commons.tracker;

/**
 * An analytics service that TrackerManager sends the app's tracking calls to.
 */
public interface ITrackerProvider {

    public void trackEvent(String category, String action, String label, Long value);

    public void trackScreen(String screen, String subScreen);

    public void setUserId(String userId);

    public void setDimension(Integer dimension, String value);

    public void setMetric(Integer metric, String value);

    public String getTrackerName();

    public void setTrackerName(String name);

}
