/*
 * Loads the two Century Gothic typefaces from the app's assets once and hands the same instances
 * to every caller through a lazily created singleton.
 */
package com.zenmeren.cointeractiveviewer;

import android.graphics.Typeface;

public class COInteractiveFontManager {

    private static COInteractiveFontManager _INSTANCE;
    private Typeface centuryGothicTypeface;
    private Typeface centuryGothicBoldTypeface;

    /**
     * The application instance must already exist, because both fonts are read through its assets,
     * and a missing font file makes createFromAsset throw.
     */
    private COInteractiveFontManager() {
        centuryGothicTypeface = Typeface.createFromAsset(COInteractiveViewerApplication
                .getInstance().getAssets(), "fonts/Century Gothic.ttf");
        centuryGothicBoldTypeface = Typeface.createFromAsset(COInteractiveViewerApplication
                .getInstance().getAssets(), "fonts/Century Gothic Bold.ttf");
    }

    public static final COInteractiveFontManager getInstance() {

        if (_INSTANCE == null) {
            _INSTANCE = new COInteractiveFontManager();
        }
        return _INSTANCE;

    }

    public Typeface getCenturyGothicTypeface() {
        return centuryGothicTypeface;
    }

    public Typeface getCenturyGothicBoldTypeface() {
        return centuryGothicBoldTypeface;
    }
}
