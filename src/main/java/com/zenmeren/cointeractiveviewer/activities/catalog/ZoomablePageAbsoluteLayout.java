/*
 * Page container held inside a ZoomableAbsoluteLayout: it forwards lazy view registration and
 * detector-only touch events to that parent and reads zoom through the parent class's static
 * instance.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.zenmeren.cointeractiveviewer.customviews.lazy.ILazyView;
import com.zenmeren.commons.utils.LogUtils;

public class ZoomablePageAbsoluteLayout extends AbsoluteLayout {

    private ZoomableAbsoluteLayout parentLayout;

    public ZoomablePageAbsoluteLayout(Context context, ZoomableAbsoluteLayout parentLayout) {
        super(context);
        this.parentLayout = parentLayout;
    }

    public void addLazyView(ILazyView lazyView) {
        parentLayout.addLazyView(lazyView);
    }

    public void onTouchEventWithoutPropagation(MotionEvent event) {
        LogUtils.d("onTouchEventWithoutPropagation");
        parentLayout.onTouchEventWithoutPropagation(event);
    }

    /**
     * Returns the zoom of the most recently constructed ZoomableAbsoluteLayout, which may not be
     * this page's parent.
     */
    public static float getCurrentZoom() {
        return ZoomableAbsoluteLayout.getCurrentZoom();
    }

}
