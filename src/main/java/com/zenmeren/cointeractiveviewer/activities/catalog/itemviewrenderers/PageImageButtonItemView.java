/*
 * Renders a catalog image button as a lazily shown view: showViewAndViewShown builds its image
 * from the item's image containers, and disposeViewAndViewNotShown clears it, with shown recording
 * which of the two ran last. When a selected image exists, a StateListDrawable shows it for the
 * pressed, selected and focused states and shows the normal image otherwise. Without a selected
 * image, the normal image is drawn directly, either scaled or at full size depending on the
 * catalog's zoom mode. Touches go first to a GestureDetector, which reports confirmed single taps
 * to the tap listener, and events it leaves unhandled are passed to the listener's onTouch.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviewrenderers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zenmeren.cointeractiveviewer.customviews.ICOIButtonOnTapListener;
import com.zenmeren.cointeractiveviewer.customviews.lazy.ILazyView;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogZoomMode;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageImageButtonItem;

public class PageImageButtonItemView extends ImageButton implements ILazyView {

	private PageImageButtonItem pageImageButtonItem;
	private InteractiveCatalog interactiveCatalog;
	private Rectangle rectangle;
	private boolean shown;
	/**
	 * Hit area as an Android Rect; it stays null until setHitRect is called.
	 */
	private Rect hitRect;

	private com.zenmeren.cointeractiveviewer.customviews.ICOIButtonOnTapListener tapListener;
    /**
     * Gesture detector used for recognizing double taps, scrolls, flings...
     */
    private GestureDetector gestureDetector;
    /**
     * Simple listener, we only implemented, if a tap is detected
     */
    private GestureDetector.SimpleOnGestureListener simpleGestureListener;

	/**
	 * FIT_XY stretches the bitmap to the view bounds, and zero padding with a transparent
	 * background leaves only the image visible; no image is set until showViewAndViewShown runs.
	 */
	public PageImageButtonItemView(Context context, InteractiveCatalog interactiveCatalog, PageImageButtonItem pageImageButtonItem, Rectangle rectangle) {
		super(context);
		
		setScaleType(ImageView.ScaleType.FIT_XY);
		setPadding(0, 0, 0, 0);
		setBackgroundColor(Color.TRANSPARENT);

		this.interactiveCatalog = interactiveCatalog;
		this.pageImageButtonItem = pageImageButtonItem;
		this.rectangle = rectangle;

		commonInit();
	}

	@Override
	public void showViewAndViewShown() {
		shown = true;

		try {
			if (pageImageButtonItem.getImageSelectedContainer() != null) {
				StateListDrawable states = new StateListDrawable();
				if (pageImageButtonItem.getImageSelectedContainer() != null) {
					// The bitmap is requested at the rectangle's width and height, so it matches
					// the button's laid-out size.
					BitmapDrawable selectedDrawable = new BitmapDrawable(getContext().getResources(), pageImageButtonItem.getImageSelectedContainer().getImageWithSize(rectangle.getWidth(), rectangle.getHeight()));
					// Pressed, selected and focused all share the selected image. The empty state
					// set added below matches any state, so it has to come after these three, or
					// it would win every lookup.
					states.addState(new int[] { android.R.attr.state_pressed }, selectedDrawable);
					states.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
					states.addState(new int[] { android.R.attr.state_focused }, selectedDrawable);
				}
				if (pageImageButtonItem.getImageNormalContainer() != null)
					states.addState(new int[] {}, new BitmapDrawable(getContext().getResources(), pageImageButtonItem.getImageNormalContainer().getImageWithSize(rectangle.getWidth(), rectangle.getHeight())));
				setImageDrawable(states);
			} else {
				// Zoom mode NONE hands drawing to the container with this view as the target; any
				// other mode sets the full image.
				if (InteractiveCatalogZoomMode.NONE.equals(interactiveCatalog.getZoomMode())) {
					pageImageButtonItem.getImageNormalContainer().drawImageScaledForImageView(this, false);
				} else {
					setImageBitmap(pageImageButtonItem.getImageNormalContainer().getImage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The detector is built once per view. Its callbacks read tapListener only when they fire, so
	 * a listener set after construction still takes effect.
	 */
	private void commonInit() {

        simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (tapListener != null) {

                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                // A confirmed single tap reaches buttonTapped only while the view is VISIBLE;
                // either way, the tap is reported as handled.
                if (getVisibility() == View.VISIBLE) {
                    if (tapListener != null) {
                        tapListener.buttonTapped();
                    }
                }
				return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        };

        gestureDetector = new GestureDetector(getContext(), simpleGestureListener);
    }

	public void setTapListener(ICOIButtonOnTapListener tapListener) {
		this.tapListener = tapListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

        // The listener gets its own copy of the event, while ev itself goes to the gesture
        // detector.
        MotionEvent clonedEvent = MotionEvent.obtain(ev);
        boolean returnValue = true;

        // A draggable, clonable item whose original view is some other view skips all touch
        // handling here and returns false, so this view does not consume the event.
        if (pageImageButtonItem.isDraggable() && pageImageButtonItem.isClonable() && (pageImageButtonItem.getOriginalView() != null && pageImageButtonItem.getOriginalView() != this)) {
            // Do nothing
            returnValue = false;
        } else {
            if (gestureDetector.onTouchEvent(ev)) {
                // gesture detector handled it, no further actions necessary.

            } else {
                // There was no handling in the above listener.
                // Hence, our custom handling of touches.
                if (tapListener != null) {
                    tapListener.onTouch(this, clonedEvent);
                }

            }
        }
		// Every other path returns true, so the view keeps receiving the rest of the gesture.
		return returnValue;
	}

	@Override
	public void disposeViewAndViewNotShown() {
		shown = false;
		// Clears the bitmap reference held by the view until the next show rebuilds it.
		setImageBitmap(null);
	}

	@Override
	public Rect getLazyHitRect() {
		return hitRect;
	}

	@Override
	public void setHitRect(Rectangle rectangle) {
		// Rect takes edges, not a size: for example x=10, y=20, width=100 and height=50 give
		// Rect(10, 20, 110, 70).
		hitRect = new Rect(rectangle.getX(), rectangle.getY(), rectangle.getX() + rectangle.getWidth(), rectangle.getY() + rectangle.getHeight());
	}

	@Override
	public boolean isViewShown() {
		return shown;
	}

	@Override
	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	public PageImageButtonItem getPageImageButtonItem() {
		return pageImageButtonItem;
	}

}
