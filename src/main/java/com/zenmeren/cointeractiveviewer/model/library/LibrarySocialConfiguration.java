/*
 * Holds a library's sharing settings: app name and links, social network credentials, default
 * texts for sharing a catalog, and four lists of sharer names grouped by what is shared (URL,
 * image, text, file). It is a plain bean with no logic of its own, and every getter returns the
 * stored object directly rather than a copy.
 */
package com.zenmeren.cointeractiveviewer.model.library;

import java.util.ArrayList;

/**
 * Social configuration related to a {@link Library}.
 */
public class LibrarySocialConfiguration {
    private String appName;
    private String appUrl;
    private String appUrlShort;
    /**
     * The social network credentials are only stored and read back here; nothing in this class
     * checks or uses them.
     */
    private String facebookAPIKey;
    private String twitterConsumerKey;
    private String twitterSecret;
    private String twitterCallbackUrl;
    private String shareCatalogTitle;
    private String shareCatalogText;
    /**
     * Twitter share text, held apart from shareCatalogText; like the other share texts it stays
     * null until set.
     */
    private String shareCatalogTwitterText;
    /**
     * The four sharer lists start empty rather than null, so callers can iterate or add without a
     * null check unless a setter has stored null.
     */
    private ArrayList<String> urlSharers = new ArrayList<String>();
    private ArrayList<String> imageSharers = new ArrayList<String>();
    private ArrayList<String> textSharers = new ArrayList<String>();
    private ArrayList<String> fileSharers = new ArrayList<String>();
    /**
     * Defaults to false until set.
     */
    private boolean showActionSheetMoreButton;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppUrlShort() {
        return appUrlShort;
    }

    public void setAppUrlShort(String appUrlShort) {
        this.appUrlShort = appUrlShort;
    }

    public String getFacebookAPIKey() {
        return facebookAPIKey;
    }

    public void setFacebookAPIKey(String facebookAPIKey) {
        this.facebookAPIKey = facebookAPIKey;
    }

    public String getTwitterConsumerKey() {
        return twitterConsumerKey;
    }

    public void setTwitterConsumerKey(String twitterConsumerKey) {
        this.twitterConsumerKey = twitterConsumerKey;
    }

    public String getTwitterSecret() {
        return twitterSecret;
    }

    public void setTwitterSecret(String twitterSecret) {
        this.twitterSecret = twitterSecret;
    }

    public String getTwitterCallbackUrl() {
        return twitterCallbackUrl;
    }

    public void setTwitterCallbackUrl(String twitterCallbackUrl) {
        this.twitterCallbackUrl = twitterCallbackUrl;
    }

    /**
     * Returns the live list, so adding to it changes this configuration; the other sharer getters
     * behave the same way.
     */
    public ArrayList<String> getUrlSharers() {
        return urlSharers;
    }

    /**
     * Replaces the list reference with the argument as given, without copying it; the other sharer
     * setters do the same.
     */
    public void setUrlSharers(ArrayList<String> urlSharers) {
        this.urlSharers = urlSharers;
    }

    public ArrayList<String> getImageSharers() {
        return imageSharers;
    }

    public void setImageSharers(ArrayList<String> imageSharers) {
        this.imageSharers = imageSharers;
    }

    public ArrayList<String> getTextSharers() {
        return textSharers;
    }

    public void setTextSharers(ArrayList<String> textSharers) {
        this.textSharers = textSharers;
    }

    public ArrayList<String> getFileSharers() {
        return fileSharers;
    }

    public void setFileSharers(ArrayList<String> fileSharers) {
        this.fileSharers = fileSharers;
    }

    public boolean isShowActionSheetMoreButton() {
        return showActionSheetMoreButton;
    }

    public void setShowActionSheetMoreButton(boolean showActionSheetMoreButton) {
        this.showActionSheetMoreButton = showActionSheetMoreButton;
    }

    public String getShareCatalogTitle() {
        return shareCatalogTitle;
    }

    public void setShareCatalogTitle(String shareCatalogTitle) {
        this.shareCatalogTitle = shareCatalogTitle;
    }

    public String getShareCatalogText() {
        return shareCatalogText;
    }

    public void setShareCatalogText(String shareCatalogText) {
        this.shareCatalogText = shareCatalogText;
    }

    public String getShareCatalogTwitterText() {
        return shareCatalogTwitterText;
    }

    public void setShareCatalogTwitterText(String shareCatalogTwitterText) {
        this.shareCatalogTwitterText = shareCatalogTwitterText;
    }
}
