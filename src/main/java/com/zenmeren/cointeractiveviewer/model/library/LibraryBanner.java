/*
 * Holds a library banner's image source, link, size, language and category flag. Its image comes
 * either from an image container or from a ready Drawable, depending on the constructor used.
 * getSize prefers an explicit width and height and otherwise asks the image container.
 */
package com.zenmeren.cointeractiveviewer.model.library;

import android.graphics.drawable.Drawable;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.Size;

/**
 * Class that represents banners in the library view.
 */
public class LibraryBanner {

    private ImageContainer imageContainer;
    private String url;
    private Integer width;
    private Integer height;
    private Drawable imageDrawable;
    private String language;
    private boolean useInAllCategories;

    public LibraryBanner() {}

    /**
     * Sets only the height, so width stays null and getSize falls back to the image container's
     * size until setWidth is called.
     */
    public LibraryBanner(ImageContainer imageContainer, String url, Integer height) {
        this.imageContainer = imageContainer;
        this.url = url;
        this.height = height;
    }

    /**
     * Leaves the image container null, so getSize needs both width and height set on a banner
     * built this way.
     */
    public LibraryBanner(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public ImageContainer getImageContainer() {
        return imageContainer;
    }

    public void setImageContainer(ImageContainer imageContainer) {
        this.imageContainer = imageContainer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isUseInAllCategories() {
        return useInAllCategories;
    }

    public void setUseInAllCategories(boolean useInAllCategories) {
        this.useInAllCategories = useInAllCategories;
    }

    /**
     * Example: width 320 and height 100 give Size(320, 100); with either one null, the container's
     * own size is returned instead.
     */
    public Size getSize() {
        if (width != null && height != null) {
            return new Size(width, height);
        } else {
            return getImageContainer().getSize();
        }
    }
}
