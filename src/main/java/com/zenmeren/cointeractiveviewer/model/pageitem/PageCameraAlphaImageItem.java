/*
 * Page item wrapping one image container whose size drives layout: with no constraints it takes
 * the image's width and height at the origin, and with constraints that size is the default for
 * the base calculation.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import android.view.View;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;

public class PageCameraAlphaImageItem extends BasePageItem {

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

        Rectangle returnValue = null;

        if (this.imageContainer != null) {

            if (!this.hasLayoutValues()) {
                Rectangle rect = new Rectangle(0, 0, this.imageContainer.getWidth(), this.imageContainer.getHeight());
                returnValue = rect;
            } else {
                returnValue = super.calculateLayoutForContainer(parentView, new Size(this.imageContainer.getWidth(), this.imageContainer.getHeight()));
            }

        } else {
            // Without an image container the base layout runs with a zero default size, so unset
            // dimensions become 0.
            returnValue = super.calculateLayoutForContainer(parentView);
        }

        return returnValue;
    }
}
