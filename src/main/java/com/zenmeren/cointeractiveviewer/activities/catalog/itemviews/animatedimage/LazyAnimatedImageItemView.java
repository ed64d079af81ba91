/*
 * Plays a page's animated image one frame at a time by swapping bitmaps on a Handler timer. Each
 * frame's image is loaded only when it is first needed and is kept in a memory cache keyed by
 * frame position. The timer chain starts through programAnimation when the view becomes visible,
 * or when the lazy container reports it shown while visible, and each tick shows the next frame
 * and reposts itself. Hiding or disposing the view sets stopAnimation, and the next tick reads
 * that flag to clear the cache and end the chain instead of reposting.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.animatedimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.IDisposableView;
import com.zenmeren.cointeractiveviewer.customviews.lazy.ILazyView;
import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageAnimatedImageItem;
import com.zenmeren.cointeractiveviewer.utils.MemoryImageCache;

/**
 * LazyAnimatedImageItemView class
 */
public class LazyAnimatedImageItemView extends ImageView implements IDisposableView, ILazyView {

    /**
     * Atributes
     */
    private PageAnimatedImageItem pageAnimatedImageItem;
    /**
     * Starts below any real position, so the constructor's first call to showImageAtPosition(0)
     * always differs from it and loads frame 0.
     */
    private int lastPosition = Integer.MIN_VALUE;
    /**
     * Milliseconds between frames, used for the first post and every repost of the runnable.
     */
    private long delay;
    private boolean shown;
    /**
     * Created with the no-argument constructor, so ticks run on the looper of the thread that
     * builds the view.
     */
    private Handler handler = new Handler();
    /**
     * Only read on the next tick, so a stop takes effect up to one delay later.
     */
    private boolean stopAnimation = false;
    private MemoryImageCache memoryImageCache = new MemoryImageCache(10000000L);
    private Rectangle lazyHitRect;

    /**
     * The runnable for changing the image on the current view
     */
    private Runnable changeImageRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the flag here lets a later programAnimation start cleanly, and not
            // reposting ends the chain.
            if (stopAnimation) {
                stopAnimation = false;
                memoryImageCache.clear();

            } else if (lastPosition + 1 != pageAnimatedImageItem.getImageContainers().size() || pageAnimatedImageItem.isLoop()) {
                // The modulo wraps a looping animation back to the start: with 3 images and
                // lastPosition 2, the next position is 3 % 3 = 0. A non-looping animation stops on
                // the last frame instead, because 2 + 1 equals the size.
                showImageAtPosition((lastPosition + 1) % pageAnimatedImageItem.getImageContainers().size());

                handler.postDelayed(this, delay);
            }
        }
    };

    /**
     * Constructor
     *
     * @param context
     * @param aPageAnimatedImageItem
     */
    public LazyAnimatedImageItemView(Context context, PageAnimatedImageItem aPageAnimatedImageItem) {
        super(context);

        this.pageAnimatedImageItem = aPageAnimatedImageItem;

        // The same split of the step into a per-frame time in milliseconds; a step of 3 with 3
        // images gives 1000 ms.
        delay = (long) (pageAnimatedImageItem.getStep() / pageAnimatedImageItem.getImageContainers().size() * 1000);

        // Frame 0 is shown at once, but the timer does not start until the view is made visible or
        // reported shown.
        showImageAtPosition(0);
    }

    /**
     * Show an image of the animation at a given position
     *
     * @param position the position
     */
    private void showImageAtPosition(int position) {
        // Check that the last position is not this one (that will mean the cache is the same and there's no need to update the image)
        if (lastPosition != position) {
            // The position is recorded before the load, so a failed load still counts as the
            // current frame and the next tick moves past it.
            lastPosition = position;

            Bitmap bitmap = memoryImageCache.getBitmap(lastPosition);

            // Only a cache miss reads the image from its container and then stores it under its
            // position.
            if (bitmap == null) {
                ImageContainer imageContainer = pageAnimatedImageItem.getImageContainers().get(position);

                try {
                    bitmap = imageContainer.getImage();
                    memoryImageCache.saveBitmap(position, bitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                    // On a failed load the previous bitmap stays on screen.
                    return;
                }
            }

            setImageBitmap(bitmap);
            invalidate();
        }
    }

    @Override
    public void freeResources() {
        // Only sets the flag; the pending tick does the cleanup.
        stopAnimation = true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Any state other than VISIBLE, such as INVISIBLE or GONE, stops the animation.
        if (visibility == View.VISIBLE) {
            programAnimation();

        } else {
            stopAnimation = true;
        }
    }

    @Override
    public void showViewAndViewShown() {
        shown = true;
        // Being reported shown does not start the timer while the view is hidden.
        if (getVisibility() == View.VISIBLE) {
            programAnimation();
        }
    }

    @Override
    public void disposeViewAndViewNotShown() {
        shown = false;
        freeResources();
    }

    @Override
    public Rect getLazyHitRect() {
        return null;
    }

    @Override
    public void setHitRect(Rectangle hitRect) {
        lazyHitRect = hitRect;
    }

    /**
     * Program the animation
     */
    private void programAnimation() {
        // Removing any pending tick first keeps repeated calls from running two chains at once.
        handler.removeCallbacks(changeImageRunnable);
        // Resetting the flag here drops a stop request that no tick has handled yet.
        stopAnimation = false;
        handler.postDelayed(changeImageRunnable, delay);
    }

    @Override
    public boolean isViewShown() {
        return shown;
    }

    @Override
    public boolean isVisible() {
        return this.getVisibility() == View.VISIBLE;
    }
}
