/*
 * Page item showing a single image container, whose width and height form the whole rectangle at
 * the origin when no constraints exist and serve as the default size for the base calculation
 * otherwise.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import android.view.View;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;

public class PageImageItem extends BasePageItem {

    /*
     * Instance variables
     */

    private ImageContainer imageContainer;

    /*
     * Getters & Setters
     */

    public ImageContainer getImageContainer() {
        return this.imageContainer;
    }

    public void setImageContainer(ImageContainer imageContainer) {
        this.imageContainer = imageContainer;
    }

    /*
     * Instance methods
     */

    @Override
    public Rectangle calculateLayoutForContainer(View parentView) {

        Rectangle returnValue;

        // Unlike PageCameraAlphaImageItem there is no null check, so imageContainer must be set
        // before layout.
        if (!this.hasLayoutValues()) {
            Rectangle rect = new Rectangle(0, 0, this.imageContainer.getWidth(), this.imageContainer.getHeight());
            returnValue = rect;
        } else  {
            returnValue = super.calculateLayoutForContainer(parentView, new Size(this.imageContainer.getWidth(), this.imageContainer.getHeight()));
        }

        return returnValue;
    }
}
