/*
 * Carries a show-web action: the address, the screen title and where to open it. All three are
 * filled by setters and read back unchanged; the URL is kept exactly as given, with no check or
 * encoding here.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

/**
 * Opens url, titled title, in the app's browser screen, or in an outside browser when openOutside
 * is true (false by default).
 */
public class ShowWebAction extends BaseCatalogAction {
    //properties
    private String url;
    private String title;
    private boolean openOutside;

    //Getters-Setters
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isOpenOutside() {
        return openOutside;
    }

    public void setOpenOutside(boolean openOutside) {
        this.openOutside = openOutside;
    }
}
