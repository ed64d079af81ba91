/*
 * Pans and scales a container of page layouts by keeping a Matrix and copying its translation and
 * X scale onto the view's own translation, pivot and scale properties. It can also show or dispose
 * lazy views depending on which part of the content is on screen. Touch events go first to
 * ZoomView, then to visible grandchildren under the touch point, and otherwise to a
 * GestureDetector. That detector's inner listener turns flings into four directional listener
 * callbacks and scrolls into clamped matrix translations. Each applied scroll ends in
 * refreshViewLayout, which, once startManageLazyViews has been called, computes the visible
 * content rectangle and moves lazy views between the hidden and shown lists under the
 * lazyViewsHidden lock.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenmeren.cointeractiveviewer.customviews.ZoomView;
import com.zenmeren.cointeractiveviewer.customviews.lazy.ILazyView;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;
import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.commons.utils.LogUtils;

import java.util.ArrayList;

public class ZoomableAbsoluteLayout extends ZoomView {

    /**
     * Receives single-pointer events from onTouchEvent and onTouchEventWithoutPropagation; its
     * GestureListener drives flings, taps and panning.
     */
    private GestureDetector gestures;
    private IZoomableAbsoluteLayoutListener listener;
    /**
     * Pixel height subtracted from touch Y in onTouchEvent so that events line up with the page
     * children; set by updateStatusBarHeight.
     */
    private int statusBarHeight = 0;
    /**
     * Holds the current pan and scale: onScroll edits a copy of its values and writes them back,
     * and refreshViewLayout mirrors them onto the view's properties.
     */
    private Matrix _drawMatrix;
    /**
     * Last clamped translation from fixTranslationMatrix, used to shift touch coordinates into the
     * children's space.
     */
    private float lastTranslationX;
    private float lastTranslationY;
    /**
     * Offset added by setDefaultDrawMatrixTranslation; it is subtracted when computing the visible
     * lazy rectangle, so content coordinates start at the default position.
     */
    private float defaultTranslationX;
    private float defaultTranslationY;
    /**
     * Most recently constructed layout, set in commonInit; the static zoom lookups go through it
     * and need at least one instance to exist.
     */
    private static ZoomableAbsoluteLayout instance;
    /**
     * Measured size of this view, refreshed on each onMeasure or set directly; clamping and the
     * lazy rectangle read it, so it must be set before either runs.
     */
    private Size metrics;
    private boolean fitModeEnabled;
    private Rectangle availableBounds;

    /**
     * Lazy views are split between hidden and shown, and the two "to" lists buffer moves during a
     * pass; all four lists are guarded by the lazyViewsHidden monitor.
     */
    private ArrayList<ILazyView> lazyViewsHidden = new ArrayList<ILazyView>();
    private ArrayList<ILazyView> lazyViewsShown = new ArrayList<ILazyView>();
    private ArrayList<ILazyView> lazyViewsToHide = new ArrayList<ILazyView>();
    private ArrayList<ILazyView> lazyViewsToShow = new ArrayList<ILazyView>();
    private boolean manageLazyViewsStarted;

    /**
     * Content rectangle of the last lazy pass, plus that rectangle grown by 100 px on every side;
     * null forces the next pass to run.
     */
    private Rect lastLazyRectCheck = null;
    private Rect lastLazyRectCheckWithMargin = null;

    private boolean useLazyViews = false;

    private boolean enableScroll = true;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        metrics = new Size(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Nulling the last checks makes the next refreshViewLayout pass run unconditionally over
     * whatever is registered afterwards; nothing happens when lazy views are off.
     */
    public void resetLazyViews() {
        if (useLazyViews) {
            lastLazyRectCheckWithMargin = null;
            lastLazyRectCheck = null;
            synchronized (lazyViewsHidden) {
                lazyViewsHidden.clear();
                lazyViewsShown.clear();
                lazyViewsToHide.clear();
                lazyViewsToShow.clear();
            }
        }
    }

    /**
     * With lazy views on, the view waits in the hidden list until a pass finds it near the screen;
     * with them off, it is shown at once if it is visible and not already shown.
     */
    public void addLazyView(ILazyView lazyView) {
        if (useLazyViews) {
            synchronized (lazyViewsHidden) {
                lazyViewsHidden.add(lazyView);
            }
        } else {
            if (!lazyView.isViewShown() && lazyView.isVisible()) {
                lazyView.showViewAndViewShown();
            }
        }
    }

    /**
     * Copies rect so later changes to the caller's object do not move the cached check. Example:
     * (0,0,1080,1920) gives a margin rect of (-100,-100,1180,2020).
     */
    private void setLastLazyRectCheck(Rect rect) {
        lastLazyRectCheck = new Rect(rect.left, rect.top, rect.right, rect.bottom);
        int margin = 100;
        lastLazyRectCheckWithMargin = new Rect(lastLazyRectCheck.left - margin, lastLazyRectCheck.top - margin, lastLazyRectCheck.right + margin, lastLazyRectCheck.bottom + margin);
    }

    /**
     * Runs a pass only when there is no previous check, or when the new rect leaves the margin
     * rect and its four edges moved more than 100 px in total. Example: after (0,0,1080,1920), the
     * rect (50,0,1130,1920) stays inside and returns. The rect (150,0,1230,1920) escapes with diff
     * 150+150=300, so the pass runs.
     */
    private void manageLazyViewsWithRect(Rect rect) {

        if (lastLazyRectCheckWithMargin == null) {
            setLastLazyRectCheck(rect);
        } else if (!lastLazyRectCheckWithMargin.contains(rect)) {
            int threshold = 100;
            int diff = Math.abs(rect.left - lastLazyRectCheck.left) + Math.abs(rect.right - lastLazyRectCheck.right) + Math.abs(rect.top - lastLazyRectCheck.top) + Math.abs(rect.bottom - lastLazyRectCheck.bottom);
            if (diff > threshold) {
                setLastLazyRectCheck(rect);
            } else {
                return;
            }
        } else {
            return;
        }
        // Views are only queued while the lists are being iterated and are moved afterwards,
        // because changing hidden or shown inside their own loops would throw
        // ConcurrentModificationException.
        synchronized (lazyViewsHidden) {
            // Hidden views touching the margin rect are queued for shown, but showViewAndViewShown
            // is called only when the view reports visible and not yet shown.
            for (ILazyView lazyView : lazyViewsHidden) {
                LogUtils.d("Comparando rect " + printRect(lastLazyRectCheckWithMargin) + " " + printRect(lazyView.getLazyHitRect()));
                if (hitsRect(lastLazyRectCheckWithMargin, lazyView.getLazyHitRect())) {
                    lazyViewsToShow.add(lazyView);
                    if (!lazyView.isViewShown() && lazyView.isVisible()) {
                        lazyView.showViewAndViewShown();
                    }
                } else {
                    LogUtils.d("Not drawing lazyView " + lazyView);
                }
            }
            // Shown views no longer touching the margin rect are disposed and queued to go back to
            // hidden.
            for (ILazyView lazyView : lazyViewsShown) {
                if (!hitsRect(lastLazyRectCheckWithMargin, lazyView.getLazyHitRect())) {
                    lazyViewsToHide.add(lazyView);
                    lazyView.disposeViewAndViewNotShown();
                }
            }
            for (ILazyView lazyView : lazyViewsToHide) {
                lazyViewsHidden.add(lazyView);
                lazyViewsShown.remove(lazyView);
            }
            for (ILazyView lazyView : lazyViewsToShow) {
                lazyViewsHidden.remove(lazyView);
                lazyViewsShown.add(lazyView);
            }
            // Emptying the buffers keeps the next pass from moving the same views again.
            lazyViewsToHide.clear();
            lazyViewsToShow.clear();
        }
    }

    private String printRect(Rect rect) {
        return String.format("x=%d y=%d width=%d height=%d", rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }

    /**
     * Rect.intersects uses strict comparisons, so rectangles that only share an edge do not count
     * as hits.
     */
    private boolean hitsRect(Rect rect, Rect lazyHitRect) {
        return Rect.intersects(rect, lazyHitRect);
    }

    public Size getMetrics() {
        return metrics;
    }

    public void setMetrics(Size metrics) {
        this.metrics = metrics;
    }

    public void setListener(IZoomableAbsoluteLayoutListener listener) {
        this.listener = listener;
    }

    public ZoomableAbsoluteLayout(Context context) {
        super(context);
        commonInit();
    }

    public ZoomableAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public ZoomableAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit();
    }

    /**
     * Every constructor goes through here, so each new layout becomes the static instance and
     * starts with a fresh draw matrix.
     */
    private void commonInit() {
        gestures = new GestureDetector(getContext(), new GestureListener());
        updateStatusBarHeight();
        resetDrawMatrix();
        instance = this;
    }

    /**
     * These values are in dp and are converted to pixels in updateStatusBarHeight.
     */
    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 38;
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;

    /**
     * Picks a dp height from the screen density and converts it with
     * DimensionUtils.getPixelsFromDPI; densities other than low, medium and high use the MEDIUM
     * constant.
     */
    public void updateStatusBarHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getMetrics(dm);
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                statusBarHeight = DimensionUtils.getPixelsFromDPI(MEDIUM_DPI_STATUS_BAR_HEIGHT);
                break;

            case DisplayMetrics.DENSITY_LOW:
                statusBarHeight = DimensionUtils.getPixelsFromDPI(LOW_DPI_STATUS_BAR_HEIGHT);
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                statusBarHeight = DimensionUtils.getPixelsFromDPI(HIGH_DPI_STATUS_BAR_HEIGHT);
                break;

            default:
                statusBarHeight = DimensionUtils.getPixelsFromDPI(MEDIUM_DPI_STATUS_BAR_HEIGHT);
                break;
        }
    }

    /**
     * Reads the smooth zoom of the static instance rather than of any particular layout.
     */
    public static float getCurrentZoom() {
        return instance.getSmoothZoom();
    }

    public static ZoomableAbsoluteLayout getInstance() {
        return instance;
    }

    /**
     * Flings become directional listener calls, single taps go to the listener, and scrolls pan
     * the draw matrix.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private int swipeThresholdVelocity;
        private int swipeMinDistance;

        private static final int SWIPE_MAX_OFF_PATH = 350;

        private float lastDistanceY = 0;
        private int numChecks = 0;

        private GestureListener() {
            WindowManager wmanager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wmanager.getDefaultDisplay().getMetrics(metrics);
            // A swipe must travel a third of the shorter screen side, e.g. 360 px on a 1080x1920
            // display.
            swipeMinDistance = Math.min(metrics.widthPixels, metrics.heightPixels) / 3;
            swipeThresholdVelocity = 700;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogUtils.d("Velocity: " + velocityX + "," + velocityY + " "
                + (e1 != null ? e1.getX() : null) + "," + (e1 != null ? e1.getY() : null) + " "
                + (e2 != null ? e2.getX() : null) + "," + (e2 != null ? e2.getY() : null) + " "
                + swipeThresholdVelocity + " " + swipeMinDistance);

            boolean swipe = false;

            // Flings with a missing event or more than one pointer are not treated as swipes.
            if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }

            if (e2 == null || e1 == null) return false;
            // A start X larger than the end X means the finger moved left, which is reported as
            // onRightToLeft. A fling that passes a horizontal test is never reconsidered as
            // vertical; each branch rejects the fling when drift on the other axis exceeds 350 px.
            if (e1.getX() - e2.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }

                swipe = true;
                if (listener != null)
                    listener.onRightToLeft();
            } else if (e2.getX() - e1.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;
                swipe = true;

                if (listener != null)
                    listener.onLeftToRight();
            } else if (e1.getY() - e2.getY() > swipeMinDistance && Math.abs(velocityY) > swipeThresholdVelocity) {
                if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                swipe = true;

                if (listener != null)
                    listener.onBottomToTop();
            } else if (e2.getY() - e1.getY() > swipeMinDistance && Math.abs(velocityY) > swipeThresholdVelocity) {
                if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }

                swipe = true;
                if (listener != null)
                    listener.onTopToBottom();
            }

            // True only when a direction was recognised, whether or not a listener is set.
            return swipe;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Without a listener the tap still counts as consumed.
            return listener != null ? listener.onTapUp(e) : true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Disabled or filtered scrolls still return true, so the gesture stays consumed
            // without moving anything.
            if (!enableScroll || filterScrollEvent(distanceX, distanceY)) return true;

            synchronized (_drawMatrix) {
                // Works on a copy of the matrix values. Detector distances are the previous
                // position minus the current one, so they are negated to move content with the
                // finger, and the copy is clamped before being stored.
                float[] values = new float[9];
                _drawMatrix.getValues(values);
                Matrix mat = new Matrix();
                mat.setValues(values);
                mat.postTranslate(-distanceX, -distanceY);

                float[] fNewValues = new float[9];
                mat.getValues(fNewValues);
                fixTranslationMatrix(fNewValues);
                setDrawMatrixValues(fNewValues);
                invalidate();
            }

            return true;
        }

        // Skips up to two consecutive scroll events that reverse the vertical direction
        private boolean filterScrollEvent (float distanceX, float distanceY) {
            // Example: after a scroll with distanceY 5, events with -3 and -4 are ignored and the
            // third, -2, is accepted. It then becomes the new reference and the count resets; a
            // zero reference disables filtering.
            boolean ignore = false;

            if (lastDistanceY < 0) {
                if (distanceY > 0) {
                    if (numChecks < 2) {
                        numChecks++;
                        ignore = true;
                    }
                }
            } else if (lastDistanceY > 0) {
                if (distanceY < 0) {
                    if (numChecks < 2) {
                        numChecks++;
                        ignore = true;
                    }
                }
            }

            if (!ignore) {
                lastDistanceY = distanceY;
                numChecks =0;
            }

            return ignore;
        }
    }

    /**
     * Leaves an identity matrix. The default scale and translation are then post-applied by the
     * two setters below, whose call order matters because each post-multiplies the current matrix.
     */
    public void resetDrawMatrix() {
        _drawMatrix = new Matrix();
        _drawMatrix.setTranslate(0, 0);
        _drawMatrix.setScale(1, 1);
    }

    public void setDefaultDrawMatrixScale(float scale) {
        _drawMatrix.postScale(scale, scale);
    }

    /**
     * Translating after the default scale means x and y are in screen pixels, not scaled content
     * units.
     */
    public void setDefaultDrawMatrixTranslation(float x, float y) {
        this.defaultTranslationX = x;
        this.defaultTranslationY = y;
        _drawMatrix.postTranslate(x, y);
    }

    public void setAvailableBounds(Rectangle bounds) {
        this.availableBounds = bounds;
    }

    /**
     * Clamps the translation so the bounds cannot be dragged past the view edges, using getZoom()
     * and metrics, and records the result. Example: bounds x 0 and width 1000, zoom 2, view width
     * 1080 give maxX 0 and minX -(2000-1080) = -920, so 50 becomes 0 and -1000 becomes -920.
     * Without bounds the values pass unchanged but are still recorded.
     */
    public void fixTranslationMatrix(float[] values) {
        float translationX = values[Matrix.MTRANS_X];
        float translationY = values[Matrix.MTRANS_Y];
        if (availableBounds != null) {
            float maxX = (float) availableBounds.getX();
            float minX = -((float) availableBounds.getWidth() * getZoom() - (float) metrics.getWidth());
            float maxY = (float) availableBounds.getY();
            float minY = -((float) availableBounds.getHeight() * getZoom() - (float) metrics.getHeight());

            if (translationX > availableBounds.getX()) translationX = maxX;
            else if (translationX < -((float) availableBounds.getWidth() * getZoom() - (float) metrics.getWidth()))
                translationX = minX;

            if (translationY > availableBounds.getY())
                translationY = maxY;
            else if (translationY < -((float) availableBounds.getHeight() * getZoom() - (float) metrics.getHeight()))
                translationY = minY;
        }

        values[Matrix.MTRANS_X] = translationX;
        values[Matrix.MTRANS_Y] = translationY;
        lastTranslationX = translationX;
        lastTranslationY = translationY;
    }

    /**
     * Stores the clamped values, then pushes them to the view so drawing and lazy checks follow
     * the same state.
     */
    private void setDrawMatrixValues(float[] values) {
        _drawMatrix.setValues(values);
        refreshViewLayout(values);
    }

    public void refreshViewLayout() {
        float[] values = new float[9];
        _drawMatrix.getValues(values);
        refreshViewLayout(values);
    }

    public void startManageLazyViews() {
        this.manageLazyViewsStarted = true;
    }

    public void stopManageLazyViews() {
        this.manageLazyViewsStarted = false;
    }

    public boolean isEnableScroll() {
        return enableScroll;
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    public boolean isFitModeEnabled() {
        return fitModeEnabled;
    }

    public void setFitModeEnabled(boolean fitModeEnabled) {
        this.fitModeEnabled = fitModeEnabled;
    }

    public boolean isUseLazyViews() {
        return useLazyViews;
    }

    public void setUseLazyViews(boolean useLazyViews) {
        this.useLazyViews = useLazyViews;
    }

    private void refreshViewLayout(float[] values) {
        // Translation properties are copied only when available bounds are set; otherwise the view
        // keeps whatever translation it already has.
        if (availableBounds != null) {
            setTranslationX(values[Matrix.MTRANS_X]);
            setTranslationY(values[Matrix.MTRANS_Y]);
        }
        // A zero pivot scales the view around its top-left corner, matching the matrix origin.
        setPivotX(0);
        setPivotY(0);
        setScaleX(values[Matrix.MSCALE_X]);
        setScaleY(values[Matrix.MSCALE_X]);

        // Removes the default offset from the translation and divides by zoom to get content
        // coordinates. Example: translation -500, default 0, zoom 2 and width 1080 give left 250
        // and right 540+250 = 790.
        if (manageLazyViewsStarted) {
            Rect rect = new Rect();
            rect.left = (int) (-1 * (getTranslationX() - defaultTranslationX) / getZoom());
            rect.top = (int) (-1 * (getTranslationY() - defaultTranslationY) / getZoom());
            rect.right = (int) ((metrics.getWidth()) / getZoom() + rect.left);
            rect.bottom = (int) ((metrics.getHeight()) / getZoom() + rect.top);
            manageLazyViewsWithRect(rect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ZoomView sees every event first; its return value is ignored.
        super.onTouchEvent(event);

        // Every visible grandchild whose hit rect contains the point gets the event, not only the
        // topmost one, and direct children must be ViewGroups for the cast to succeed. The event
        // object itself is shifted, so when no child handles it the gesture detector below sees
        // the shifted coordinates.
        if (enableScroll || fitModeEnabled) {
            boolean handled = false;

            // Shift the event into the coordinate space of the page children
            event.setLocation(event.getX() - lastTranslationX, event.getY() - lastTranslationY - statusBarHeight);
            for (int i = 0; i < getChildCount(); i++) {
                ViewGroup pageAbsoluteLayout = (ViewGroup) getChildAt(i);
                for (int j = 0; j < pageAbsoluteLayout.getChildCount(); j++) {
                    View child = pageAbsoluteLayout.getChildAt(j);

                    Rect hitRect = new Rect();
                    child.getHitRect(hitRect);
                    if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                        boolean invisible = child.getVisibility() != View.VISIBLE;
                        if (!invisible) {
                            if (child.onTouchEvent(event)) {
                                handled = true;
                                LogUtils.d("Touch handled");
                            }
                        }
                    }
                }
            }
            if (handled) {
                return handled;
            }
        }
        // Re-applies the current matrix to the view properties and runs a lazy pass if one has
        // been started.
        refreshViewLayout();

        boolean result;
        // Multi-pointer events skip the detector but still report handled whenever a detector
        // exists.
        if (event.getPointerCount() == 1 && gestures != null) {
            result = gestures.onTouchEvent(event);
        } else {
            result = gestures != null;
        }
        return result;
    }

    /**
     * Feeds only the gesture detector, skipping ZoomView, child dispatch and the layout refresh;
     * multi-pointer events are dropped.
     */
    public void onTouchEventWithoutPropagation(MotionEvent event) {
        if (event.getPointerCount() == 1 && gestures != null) {
            gestures.onTouchEvent(event);
        }
    }

}
