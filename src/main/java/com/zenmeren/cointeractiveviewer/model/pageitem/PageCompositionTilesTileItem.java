/*
 * Plain holder for one tile option, filled by setters; a composition item keeps a list of these
 * and filters it by isDefault.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;

/**
 * One tile a composition can be painted with: its code, its image and whether it is one of the
 * tiles the grid starts with.
 */
public class PageCompositionTilesTileItem {

    private String code;
    private ImageContainer imageContainer;
    /**
     * False unless setDefault(true) is called, so an unmarked tile is left out of the starting
     * set.
     */
    private boolean isDefault;

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ImageContainer getImageContainer() {
        return this.imageContainer;
    }

    public void setImageContainer(ImageContainer imageContainer) {
        this.imageContainer = imageContainer;
    }

    public boolean isDefault() {
        return this.isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
