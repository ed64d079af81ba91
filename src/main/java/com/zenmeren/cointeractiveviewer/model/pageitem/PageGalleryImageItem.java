/*
 * Page item holding a list of image containers, laid out the same way as PageAnimatedImageItem.
 * The size comes from the first container: its explicit width and height, or its bitmap's pixel
 * size if either is null. With no constraints the item is placed at the origin at that size;
 * otherwise that size is the default for the base calculation.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import android.graphics.Bitmap;
import android.view.View;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;

import java.util.ArrayList;

public class PageGalleryImageItem extends BasePageItem {

    /*
     * Instance variables
     */

    private ArrayList<ImageContainer> imageContainers = new ArrayList<ImageContainer>();

    /*
     * Getters & Setters
     */

    public ArrayList<ImageContainer> getImageContainers() {
        return this.imageContainers;
    }

    public void setImageContainers(ArrayList<ImageContainer> imageContainers) {
        this.imageContainers = imageContainers;
    }

    /*
     * Instance methods
     */

    @Override
    public Rectangle calculateLayoutForContainer(View parentView) {

        Rectangle returnValue;

        // No images means no rectangle: null is returned rather than a zero-size one.
        if (this.imageContainers.size() == 0) {

            returnValue = null;

        } else {

            ImageContainer firstImageContainer = this.imageContainers.get(0);

            Size startSize = null;

            // Both dimensions must be present; e.g. width 200 with height null falls back to the
            // bitmap's size for both.
            if ((firstImageContainer.getWidth() != null) && (firstImageContainer.getHeight() != null)) {
                startSize = new Size(firstImageContainer.getWidth(), firstImageContainer.getHeight());
            } else {
                Bitmap firstImage = firstImageContainer.getImage();
                startSize = new Size(firstImage.getWidth(), firstImage.getHeight());
            }

            if (!this.hasLayoutValues()) {
                Rectangle rect = new Rectangle(0, 0, startSize.getWidth(), startSize.getHeight());
                returnValue = rect;
            } else  {
                returnValue = super.calculateLayoutForContainer(parentView, new Size(startSize.getWidth(), startSize.getHeight()));
            }
        }

        return returnValue;
    }
}
