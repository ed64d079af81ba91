/*
 * Checks that tracking calls on the TrackerManager from getInstance reach a registered
 * ITrackerProvider while the app's analytics/analytics.xml asset is the configuration, and stop
 * reaching it once a configuration with enabled="false" is loaded. Robolectric supplies the
 * application whose assets hold that file. The RecordingProvider turns each forwarded call into a
 * string, so one assertion can compare the whole sequence and its order. The provider is removed
 * in a finally block, so a failed assertion doesn't leave it registered on the manager.
 */
package com.zenmeren.commons.tracker;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackerManagerTest {

    /**
     * Records only event, screen and user-id calls; the dimension, metric and name methods do
     * nothing, so this test can't see them.
     */
    static class RecordingProvider implements ITrackerProvider {
        ArrayList<String> calls = new ArrayList<String>();

        public void trackEvent(String category, String action, String label, Long value) {
            // String concatenation writes a null value as "null": the three-argument trackEvent
            // reaches the provider with value null, giving "event library open l1 null".
            calls.add("event " + category + " " + action + " " + label + " " + value);
        }

        public void trackScreen(String screen, String subScreen) {
            // trackScreen("Downloads") arrives with subScreen null, recorded as "screen Downloads
            // null".
            calls.add("screen " + screen + " " + subScreen);
        }

        public void setUserId(String userId) {
            calls.add("user " + userId);
        }

        public void setDimension(Integer dimension, String value) {
        }

        public void setMetric(Integer metric, String value) {
        }

        public String getTrackerName() {
            return null;
        }

        public void setTrackerName(String name) {
        }
    }

    @Test
    public void appConfigurationForwardsCallsAndDisabledConfigurationDropsThem() throws Exception {
        TrackerManager manager = TrackerManager.getInstance();
        RecordingProvider provider = new RecordingProvider();
        manager.addTrackerProvider(provider);
        try {
            // The assertion below holds only if this asset turns tracking on.
            manager.configureWithFile(RuntimeEnvironment.getApplication().getAssets().open("analytics/analytics.xml"));
            manager.trackEvent("library", "open", "l1");
            manager.trackScreen("Downloads");
            assertEquals("[event library open l1 null, screen Downloads null]", provider.calls.toString());

            // Loading a second configuration replaces the first; an inline document with
            // enabled="false" is enough to turn tracking off.
            manager.configureWithFile(new ByteArrayInputStream("<analytics enabled=\"false\"/>".getBytes("UTF-8")));
            manager.trackEvent("library", "open", "l2");
            manager.setUserId("u");
            // Still 2 entries: neither the l2 event nor setUserId got through, although the
            // provider would have recorded both.
            assertEquals(2, provider.calls.size());
        } finally {
            manager.removeTrackerProvider(provider);
        }
    }

}
