/*
 * Loads a full-screen AdMob interstitial for a catalog page and shows it as soon as it loads,
 * reporting views and clicks to the app's tracker. Each call to manageInterstitialBannerForPage
 * builds a new InterstitialAd with its own listener, sets the page's ad unit, adds any test
 * devices and sends the request. The listener then shows the ad in onAdLoaded. It tracks VIEW when
 * the ad opens and CLICK when the ad takes the user out of the app, labelling both with the
 * library, catalog, page and ad unit.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.banner;

import android.content.Context;
import android.provider.Settings;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.commons.utils.MD5Utils;
import com.zenmeren.commons.utils.StringUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMobInterstitialBannerHelper class
 *
 */
public class AdMobInterstitialBannerHelper {

    /**
     * Atributes
     */
    private Context context;
    /**
     * Holds only the listener from the latest call, and through it that call's interstitial; each
     * call replaces it.
     */
    private AdMobInterstitialAdListener lastListener;

    /**
     * Constructor
     *
     * @param context the context
     */
    public AdMobInterstitialBannerHelper(Context context) {
        this.context = context;
    }

    /**
     * Manages an interstitial banner for a given page
     *
     * @param page the page
     */
    public void manageInterstitialBannerForPage(CatalogPage page) {
        // A new ad object is built for every call, so the ad for an earlier page is never reused.
        InterstitialAd interstitial = new InterstitialAd(context);

        this.lastListener = new AdMobInterstitialAdListener(interstitial, page);
        interstitial.setAdListener(lastListener);

        // Set the ad unit ID for the interstitial.
        interstitial.setAdUnitId(page.getAdMobUnitId());

        AdRequest.Builder builder = new AdRequest.Builder();

        // Test devices arrive as a comma-separated list, and each entry is trimmed; an empty value
        // adds none.
        if (!StringUtils.isEmpty(page.getAdMobTestDevices())) {
            String[] devices = page.getAdMobTestDevices().split(",");
            for (String testDevice : devices) {
                builder.addTestDevice(testDevice.trim());
            }
        }

        // In the demo application, the current device is also added as a test device, using the
        // uppercased MD5 of its ANDROID_ID.
        if (COInteractiveViewerApplication.getInstance().isDemoApplication()) {
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            final String deviceId = MD5Utils.calculateMD5(android_id).toUpperCase(); // get the test device id
            builder.addTestDevice(deviceId.trim());
        }

        AdRequest request = builder.build();

        // Loading is asynchronous; the result arrives through the listener's callbacks.
        interstitial.loadAd(request);
    }

    /**
     * AdMobInterstitialAdListener class
     *
     */
    public class AdMobInterstitialAdListener extends AdListener {

        /**
         * Atributes
         */
        private InterstitialAd interstitial;
        private CatalogPage catalogPage;

        /**
         * Constructor
         *
         * @param interstitial the interstitial
         * @param catalogPage the page of the catalog
         */
        public AdMobInterstitialAdListener(InterstitialAd interstitial, CatalogPage catalogPage) {
            this.catalogPage = catalogPage;
            this.interstitial = interstitial;
        }

        /**
         * AdMob calls this when a tap on the ad takes the user out of the app, so it is counted as
         * a click.
         */
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

            // Click on the interstitial
            COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("INTERSTITIAL", "CLICK",
                    getLabelForInterstitial());
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            // The ad is shown right after it loads, with no further call from the page.
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }

        /**
         * A view is counted when the interstitial opens, not when it loads.
         */
        @Override
        public void onAdOpened() {
            super.onAdOpened();

            // Visualization of the interstitial
            COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("INTERSTITIAL", "VIEW",
                    getLabelForInterstitial());
        }

        /**
         * Returns the label for an interstitial
         *
         * @return the label for an interstitial
         */
        private String getLabelForInterstitial() {
            // The label is library title, catalog title, page title and ad unit id joined by
            // slashes, for example "Library/Catalog/Page 1/unit".
            return String.format("%s/%s/%s/%s", catalogPage.getCatalog().getLibraryCatalog().getLibrary().getTitle(), catalogPage.getCatalog().getTitle(), catalogPage.getTitle(),
                    interstitial.getAdUnitId());
        }

    }


}
