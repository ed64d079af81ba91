/*
 * Page item adding an ad unit id and a test-devices string to the shared BasePageItem data; with
 * no overrides, its layout and persistence follow the base class.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

public class PageAdMobBannerItem extends BasePageItem {

    /*
     * Instance variables
     */

    private String adUnitId;

    private String testDevices;

    /*
     * Getters & Setters
     */

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getTestDevices() {
        return this.testDevices;
    }

    public void setTestDevices(String testDevices) {
        this.testDevices = testDevices;
    }
}
