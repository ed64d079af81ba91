/*
 * Page item holding an ordered list of image containers plus a step value and a loop flag. Its
 * layout is sized from the first container: the explicit width and height when both are set,
 * otherwise the pixel size of that container's bitmap. Without any layout constraint the item sits
 * at the origin at that size; with constraints that size becomes the default for the inherited
 * calculation.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import android.graphics.Bitmap;
import android.view.View;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;

import java.util.ArrayList;

public class PageAnimatedImageItem extends BasePageItem {

    /*
     * Instance variables
     */

    private ArrayList<ImageContainer> imageContainers = new ArrayList<ImageContainer>();
    /**
     * Boxed Float, so it can be null when no step was set.
     */
    private Float step;
    private boolean loop;

    /*
     * Getters & Setters
     */

    public ArrayList<ImageContainer> getImageContainers() {
        return this.imageContainers;
    }

    public void setImageContainers(ArrayList<ImageContainer> imageContainers) {
        this.imageContainers = imageContainers;
    }

    public Float getStep() {
        return this.step;
    }

    public void setStep(Float step) {
        this.step = step;
    }

    public boolean isLoop() {
        return this.loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /*
     * Instance methods
     */

    @Override
    public Rectangle calculateLayoutForContainer(View parentView) {

        Rectangle returnValue;

        // An empty list yields null, so callers must handle a missing rectangle.
        if (this.imageContainers.size() == 0) {

            returnValue = null;

        } else {

            ImageContainer firstImageContainer = this.imageContainers.get(0);

            Size startSize = null;

            if ((firstImageContainer.getWidth() != null) && (firstImageContainer.getHeight() != null)) {
                startSize = new Size(firstImageContainer.getWidth(), firstImageContainer.getHeight());
            } else {
                // Fallback when either dimension is missing; it reads the bitmap's size, so the
                // container needs a loaded image here.
                Bitmap firstImage  = firstImageContainer.getImage();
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
