/*
 * Keeps at most one analytics provider registered with the shared TrackerManager singleton, chosen
 * from the current library's settings. The constructor loads the tracker configuration from an
 * asset. Switching libraries removes the previous provider before it adds a new one, and
 * unconfigureAnalyticsTracker removes it without adding another. lastAnalyticsId and lastTracker
 * are always set and cleared together.
 */
package com.zenmeren.cointeractiveviewer.analytics;

import android.content.Context;

import com.zenmeren.analytics.AnalyticsManager;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.commons.utils.StringUtils;

import java.io.IOException;

public class COITracker {

    private String lastAnalyticsId = null;
    private AnalyticsManager lastTracker = null;

    private Context context;

    /**
     * Throws IOException if the analytics/analytics.xml asset cannot be opened, so no instance
     * exists without that configuration.
     */
    public COITracker(Context context) throws IOException {
        this.context = context;
        TrackerManager.getInstance().configureWithFile(context.getAssets().open("analytics/analytics.xml"));
    }

    public void configureAnalyticsTrackerForLibraryAndUsername(Library library, String username) {
        if (lastTracker != null) {
            // When the analytics id matches the one already registered, the method returns here,
            // so a username passed on this call is not applied.
            if (lastAnalyticsId.equals(library.getAnalyticsId())) {
                return;
            }
            TrackerManager.getInstance().removeTrackerProvider(lastTracker);
            lastAnalyticsId = null;
            lastTracker = null;
        }

        // A provider is created only when analytics is explicitly TRUE and the id is non-empty;
        // otherwise, after the removal above, no provider remains.
        if (Boolean.TRUE.equals(library.isEnableAnalytics()) && !StringUtils.isEmpty(library.getAnalyticsId())) {
            lastAnalyticsId = library.getAnalyticsId();
            lastTracker = new AnalyticsManager(context, library.getAnalyticsId());
            lastTracker.setFrequency(0);

            lastTracker.enableLog();
            TrackerManager.getInstance().addTrackerProvider(lastTracker);
            if (library.isEnableAnalyticsIDFACollection()) {
                lastTracker.enableAdvertisingIdCollection(true);
            }

            // The user id and the optional custom dimension are set only when a new provider is
            // created, never on the early-return path.
            if (username != null) {
                TrackerManager.getInstance().setUserId(username);
                if (library.getAnalyticsUserIdDimension() != null) {
                    TrackerManager.getInstance().setDimension(library.getAnalyticsUserIdDimension(), username);
                }
            }
        }
    }

    public TrackerManager getTrackerManager() {
        return TrackerManager.getInstance();
    }

    public void unconfigureAnalyticsTracker() {
        if (lastTracker != null) {
            TrackerManager.getInstance().removeTrackerProvider(lastTracker);
            lastAnalyticsId = null;
            lastTracker = null;
        }
    }

}
