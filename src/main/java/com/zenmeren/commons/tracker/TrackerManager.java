/*
 * Fans out every tracking call to the registered providers, in the order they were added. The
 * trackingEnabled flag gates each call; it starts true and changes only through configureWithFile,
 * so calls made before the configuration is read do go out. Providers are held in a plain list, so
 * a provider added twice gets each call twice.
 */
package com.zenmeren.commons.tracker;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Single entry point for tracking: every call is passed on to each registered provider. The
 * analytics configuration file (root element analytics, attribute enabled) can switch tracking
 * off, and then no call reaches the providers. Tracking is on until a file says enabled="false".
 */
public class TrackerManager {

    private static final String NODE_ANALYTICS = "analytics";
    private static final String ATTR_ENABLED = "enabled";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TrackerManager instance;

    private ArrayList<ITrackerProvider> trackerProviders = new ArrayList<ITrackerProvider>();
    private boolean trackingEnabled = true;

    public static TrackerManager getInstance() {
        if (instance == null) {
            instance = new TrackerManager();
        }
        return instance;
    }

    /**
     * Reads the configuration, e.g. &lt;analytics enabled="false"/&gt;. The stream is closed here.
     */
    public void configureWithFile(InputStream inputStream) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With a null encoding the parser works out the encoding from the document itself.
            parser.setInput(inputStream, null);
            // Skips the prolog and whitespace to the first start tag. Text before that tag makes
            // nextTag throw XmlPullParserException, which is wrapped below.
            parser.nextTag();
            if (!NODE_ANALYTICS.equals(parser.getName())) {
                throw new IOException("Analytics configuration root is not <" + NODE_ANALYTICS + ">: " + parser.getName());
            }
            // Only the value "false", in any case, turns tracking off. A missing attribute or any
            // other value turns it on, so a later file can switch tracking back on.
            trackingEnabled = !"false".equalsIgnoreCase(parser.getAttributeValue(null, ATTR_ENABLED));
        } catch (XmlPullParserException e) {
            // Parse errors reach callers as IOException, the only checked exception this method
            // declares.
            throw new IOException(e);
        } finally {
            // Closes the stream on every path, including a wrong root element.
            inputStream.close();
        }
    }

    public void addTrackerProvider(ITrackerProvider trackerProvider) {
        trackerProviders.add(trackerProvider);
    }

    public void removeTrackerProvider(ITrackerProvider trackerProvider) {
        // Removes only the first equal entry, so a provider added twice stays registered once.
        trackerProviders.remove(trackerProvider);
    }

    public void setUserId(String userId) {
        if (trackingEnabled) {
            for (ITrackerProvider trackerProvider : trackerProviders) {
                trackerProvider.setUserId(userId);
            }
        }
    }

    public void setDimension(Integer dimension, String value) {
        if (trackingEnabled) {
            for (ITrackerProvider trackerProvider : trackerProviders) {
                trackerProvider.setDimension(dimension, value);
            }
        }
    }

    public void setMetric(Integer metric, String value) {
        if (trackingEnabled) {
            for (ITrackerProvider trackerProvider : trackerProviders) {
                trackerProvider.setMetric(metric, value);
            }
        }
    }

    /**
     * The event goes out with no value.
     */
    public void trackEvent(String category, String action, String label) {
        if (trackingEnabled) {
            for (ITrackerProvider trackerProvider : trackerProviders) {
                trackerProvider.trackEvent(category, action, label, null);
            }
        }
    }

    public void trackScreen(String screen) {
        // null stands for no sub-screen and is passed to the providers as null.
        trackScreen(screen, null);
    }

    public void trackScreen(String screen, String subScreen) {
        if (trackingEnabled) {
            for (ITrackerProvider trackerProvider : trackerProviders) {
                trackerProvider.trackScreen(screen, subScreen);
            }
        }
    }

}
