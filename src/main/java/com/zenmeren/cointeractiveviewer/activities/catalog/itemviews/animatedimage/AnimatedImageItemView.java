/*
 * Shows a page's animated image as a frame-by-frame AnimationDrawable built from all of the item's
 * images, with each frame given an equal share of the item's step time, and starts playback as
 * soon as the view is constructed.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.animatedimage;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageAnimatedImageItem;

/**
 * AnimatedImageItemView class
 */
public class AnimatedImageItemView extends ImageView {

    /**
     * Atributes
     */
    private PageAnimatedImageItem pageAnimatedImageItem;

    /**
     * Constructor
     *
     * @param context
     * @param pageAnimatedImageItem
     */
    public AnimatedImageItemView(Context context, PageAnimatedImageItem pageAnimatedImageItem) {
        super(context);

        this.pageAnimatedImageItem = pageAnimatedImageItem;
        this.setScaleType(ScaleType.FIT_XY);

        AnimationDrawable animationDrawable = createAnimatedDrawable();

        this.setImageDrawable(animationDrawable);
        // Started in the constructor, so callers need no separate call to begin playback.
        animationDrawable.start();
    }


    /**
     * Creates the AnimationDrawable that handles the animation
     *
     * @return AnimationDrawable
     */
    private AnimationDrawable createAnimatedDrawable() {
        AnimationDrawable animationDrawable = new AnimationDrawable();

        // The step is spread evenly over the frames and then turned into milliseconds for
        // addFrame, so it acts as one cycle's length in seconds; a step of 4 over 2 images gives
        // 2, so each frame lasts 2000 ms.
        float durationBetweenItems = pageAnimatedImageItem.getStep() / pageAnimatedImageItem.getImageContainers().size();

        for (ImageContainer container : pageAnimatedImageItem.getImageContainers()) {
            animationDrawable.addFrame(new BitmapDrawable(container.getImage()), Math.round(1000 * durationBetweenItems));
        }

        // A non-looping item plays its frames once and stays on the last one; a looping item
        // repeats.
        animationDrawable.setOneShot(!pageAnimatedImageItem.isLoop());

        return animationDrawable;
    }

}
