package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.banner;

import android.content.Context;
import android.provider.Settings;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageAdMobBannerItem;
import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.commons.utils.MD5Utils;
import com.zenmeren.commons.utils.StringUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * AdMobBannerViewBuilder class
 *
 */
public class AdMobBannerViewBuilder {

    /**
     * Builds the AdView for the PageAdMobBannerItem
     *
     * @param catalogPage      the page of the catalog
     * @param pageAdMobBannerItem the banner item
     * @param hitRect          the hit rect for the item
     * @param context          the context
     *
     * @return the built AdView
     */
    public static AdView buildAdViewForAdMobBannerItem(CatalogPage catalogPage, PageAdMobBannerItem pageAdMobBannerItem, Rectangle hitRect, Context context) {
        AdView adView = new AdView(context);
        // The listener is attached before any load, so both load and click events reach the
        // tracker.
        adView.setAdListener(new AdMobAdListener(context, catalogPage, pageAdMobBannerItem));
        adView.setAdUnitId(pageAdMobBannerItem.getAdUnitId());
        // AdSize takes density-independent units, while the hit rect is in pixels. Flooring keeps
        // the ad inside the rect; a converted width of 320.7 becomes 320.
        adView.setAdSize(new AdSize((int) Math.floor(DimensionUtils.getDPsFromPixels(context, hitRect.getWidth().intValue())), (int) Math.floor(DimensionUtils.getDPsFromPixels(context, hitRect.getHeight().intValue()))));

        return adView;
    }

    /**
     * Loads the add in an AdView
     *
     * @param context             the context
     * @param adView              the ad view
     * @param pageAdMobBannerItem the ad item from catalog
     */
    public static void loadAdInAdView(Context context, AdView adView, PageAdMobBannerItem pageAdMobBannerItem) {
        AdRequest.Builder builder = new AdRequest.Builder();

        // The test devices are a comma-separated list and each entry is trimmed, so "A, B"
        // registers "A" and "B". An empty value adds none.
        if (!StringUtils.isEmpty(pageAdMobBannerItem.getTestDevices())) {
            String[] devices = pageAdMobBannerItem.getTestDevices().split(",");
            for (String testDevice : devices) {
                builder.addTestDevice(testDevice.trim());
            }
        }

        // Demo builds register the running device as a test device. The id is the uppercase MD5 of
        // ANDROID_ID, the form the Mobile Ads SDK expects for test devices.
        if (COInteractiveViewerApplication.getInstance().isDemoApplication()) {
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            final String deviceId = MD5Utils.calculateMD5(android_id).toUpperCase(); // get the test device id
            builder.addTestDevice(deviceId.trim());
        }

        AdRequest adRequest = builder.build();

        adView.loadAd(adRequest);
    }

    /**
     * AdMobAdListener class
     *
     */
    public static class AdMobAdListener extends AdListener {

        /**
         * Atributes
         */
        private PageAdMobBannerItem pageAdMobBannerItem;
        private CatalogPage catalogPage;

        /**
         * Constructor
         *
         * @param context             the context
         * @param catalogPage         the page of the catalog
         * @param pageAdMobBannerItem the banner item
         */
        public AdMobAdListener(Context context, CatalogPage catalogPage, PageAdMobBannerItem pageAdMobBannerItem) {
            this.pageAdMobBannerItem = pageAdMobBannerItem;
            this.catalogPage = catalogPage;
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // NOT USED
        }

        @Override
        public void onAdLeftApplication() {
            // Leaving the app from the banner is counted as a click.
            super.onAdLeftApplication();

            // Click on the banner
            COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("BANNER", "CLICK",
                    getLabelForInterstitial());
        }

        @Override
        public void onAdLoaded() {
            // Every successful load is counted as a view, including each refresh.
            super.onAdLoaded();

            // Visualization of the banner
            COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("BANNER", "VIEW",
                    getLabelForInterstitial());
        }

        /**
         * Returns the label for an interstitial
         *
         * @return the label for an interstitial
         */
        private String getLabelForInterstitial() {
            // The label is library/catalog/page/ad unit. Every level of that chain must be
            // non-null.
            return String.format("%s/%s/%s/%s", catalogPage.getCatalog().getLibraryCatalog().getLibrary().getTitle(), catalogPage.getCatalog().getTitle(), catalogPage.getTitle(), pageAdMobBannerItem.getAdUnitId());
        }
    }

}
