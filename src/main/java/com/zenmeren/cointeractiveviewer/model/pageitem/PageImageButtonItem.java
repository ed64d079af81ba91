/*
 * Page item with normal and selected image containers. Only the normal image affects layout: its
 * width and height give the rectangle at the origin when no constraints are set, and the default
 * size for the base calculation otherwise.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import android.view.View;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;

public class PageImageButtonItem extends BasePageItem {

    /*
     * Instance variables
     */

    private ImageContainer imageNormalContainer;
    /**
     * Not read by calculateLayoutForContainer; it is only stored and returned.
     */
    private ImageContainer imageSelectedContainer;

    /*
     * Getters & Setters
     */

    public ImageContainer getImageNormalContainer() {
        return this.imageNormalContainer;
    }

    public void setImageNormalContainer(ImageContainer imageNormalContainer) {
        this.imageNormalContainer = imageNormalContainer;
    }

    public ImageContainer getImageSelectedContainer() {
        return this.imageSelectedContainer;
    }

    public void setImageSelectedContainer(ImageContainer imageSelectedContainer) {
        this.imageSelectedContainer = imageSelectedContainer;
    }

    /*
     * Instance methods
     */

    @Override
    public Rectangle calculateLayoutForContainer(View parentView) {

        Rectangle returnValue;

        // imageNormalContainer is dereferenced on both branches, so it must be set before layout.
        if (!this.hasLayoutValues()) {
            Rectangle rect = new Rectangle(0, 0, this.imageNormalContainer.getWidth(), this.imageNormalContainer.getHeight());
            returnValue = rect;
        } else  {
            returnValue = super.calculateLayoutForContainer(parentView, new Size(this.imageNormalContainer.getWidth(), this.imageNormalContainer.getHeight()));
        }

        return returnValue;
    }
}
