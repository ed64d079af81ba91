/*
 * Shows an image through an image matrix, scaled once so the source image's width maps onto the
 * item's content width, and lets one finger drag it. Each move is clamped so the translation stays
 * between zero and the negative overflow of the content over the view. Touches go to an optional
 * tap listener on press, on moves that hit a clamp, and on release when every move in the gesture
 * hit a clamp on both axes. A release close to the press point also calls performClick; every
 * forward checks for a null listener.
 */
package com.zenmeren.cointeractiveviewer.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.zenmeren.cointeractiveviewer.model.pageitem.PageScrollImageItem;

/**
 * This is a custom ImageView implementation that shows an image with pan
 * capabilities. 
 * 
 */
public class TouchImageView extends ImageView {

    private ICOIButtonOnTapListener tapListener;
    Context context;
    private Matrix matrix;
    
    // Touch modes
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Used as a pixel threshold: a release is a click when it is under 3 px from the press on both
     * axes, e.g. press (10,10) and release (12,11) give diffs 2 and 1, so performClick runs.
     */
    static final int CLICK = 3;
    int mode = NONE;

    // Currently not used
    protected float origWidth, origHeight;
    int oldMeasuredWidth, oldMeasuredHeight;

    // Touch positions used while dragging
    PointF last = new PointF();
    PointF start = new PointF();
    float[] m;

    int viewWidth, viewHeight;

    ScaleGestureDetector mScaleDetector;
    /**
     * Reset to false on each press and set to true by any move that leaves an axis unclamped; the
     * release is forwarded only while it stays false, and the initial true blocks forwarding a
     * release that had no press.
     */
    private boolean cancelPropagationActionUp = true;
    private PageScrollImageItem pageScrollImageItem; 

    /**
     * Basic constructor of a TouchImageView.
     * 
     * @param context
	 *            the android associated context
     * @param pageScrollImageItem
     *            the definition of the view to draw
     */
    public TouchImageView(Context context, PageScrollImageItem pageScrollImageItem) {
        super(context);
        this.pageScrollImageItem = pageScrollImageItem;
        sharedConstructing(context);
        
        // Scrollbars follow the item's flag; when shown they are drawn outside the padded content
        // area.
        if(!pageScrollImageItem.isShowBars()){
        	setVerticalScrollBarEnabled(false);
        	setHorizontalScrollBarEnabled(false);
        }else{
        	setScrollBarStyle(SCROLLBARS_OUTSIDE_INSET);
        	setVerticalScrollBarEnabled(true);
        	setHorizontalScrollBarEnabled(true);
        }
    }

    private void sharedConstructing(Context context) {
        super.setClickable(true);
        this.context = context;
        viewWidth = pageScrollImageItem.getWidth().getValue();
        viewHeight = pageScrollImageItem.getHeight().getValue();
        
        matrix = new Matrix();
        m = new float[9];
        
        // Ratio of content width to source image width, used for both axes so the aspect ratio is
        // kept; content 1000 and source 2000 give a scale of 0.5.
        float imageWidthResized = (float) pageScrollImageItem.getContentWidth().getValue().intValue() / (float) pageScrollImageItem.getSourceImageSize().getWidth().intValue();

        matrix.setScale(imageWidthResized, imageWidthResized);
        
        setImageMatrix(matrix);
        invalidate();
        
        // MATRIX makes the view draw the drawable through the matrix set above instead of fitting
        // it to its bounds.
        setScaleType(ScaleType.MATRIX);
        setOverScrollMode(OVER_SCROLL_ALWAYS);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PointF curr = new PointF(event.getX(), event.getY());

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Both points start at the press; last moves with each drag step to give
                        // deltas, while start stays fixed for the click test on release.
                        last.set(curr);
                        start.set(last);
                        mode = DRAG;

                        cancelPropagationActionUp = false;
                        
                        if(tapListener !=null)
                        	tapListener.onTouch(v, event);
                        
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            float deltaX = curr.x - last.x;
                            float deltaY = curr.y - last.y;
                            // The finger's delta since the previous event is added to the
                            // translation, then read back into m so each axis can be clamped.
                            matrix.postTranslate(deltaX, deltaY);
                            matrix.getValues(m);
                            
                            float x = m[Matrix.MTRANS_X];
                            float y = m[Matrix.MTRANS_Y];
                            float fixTransX = 0;
                            float fixTransY = 0;
                            // Lowest allowed translation is the negated overflow; content width
                            // 1500 and view width 1000 give -500, so x is held in [-500, 0]. When
                            // content is narrower than the view this bound is positive, and the x
                            // > 0 test snaps first.
                            float transX = (pageScrollImageItem.getContentWidth().getValue().intValue() - viewWidth) * -1;
                            float transY = (pageScrollImageItem.getContentHeight().getValue().intValue() - viewHeight) * -1;

                            if (x > fixTransX) { 
                            	m[Matrix.MTRANS_X] = fixTransX;
                            	matrix.setValues(m); 
                            	if(tapListener !=null)
                            		tapListener.onTouch(v, event);
                            }else if(x < transX){
                            	m[Matrix.MTRANS_X] = transX;
                            	matrix.setValues(m);
                            	if(tapListener !=null)
                            		tapListener.onTouch(v, event);
                            }else
                            	cancelPropagationActionUp = true;

                            if (y > fixTransY){
                                m[Matrix.MTRANS_Y] = fixTransY;
                                matrix.setValues(m);           
                                if(tapListener !=null)
                                	tapListener.onTouch(v, event);
                            }else if(y < transY){
                            	m[Matrix.MTRANS_Y] = transY;                          	
                            	matrix.setValues(m);
                            	if(tapListener !=null)
                            		tapListener.onTouch(v, event);
                            }else
                            	cancelPropagationActionUp = true;                            

                            // Stored after clamping from the raw finger position, so the next
                            // delta ignores any snap.
                            last.set(curr.x, curr.y);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        int xDiff = (int) Math.abs(curr.x - start.x);
                        int yDiff = (int) Math.abs(curr.y - start.y);
                        
                        if (xDiff < CLICK && yDiff < CLICK)
                            performClick();
                        
                        if(!cancelPropagationActionUp && tapListener != null)
                        	tapListener.onTouch(v, event);
                        break;

                    // Lifting a second finger ends dragging, and later moves are ignored until the
                    // next press.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                }

                // The matrix is reapplied after every event, even ones that did not change it.
                setImageMatrix(matrix);
                invalidate();
                // Consuming every event keeps the whole gesture delivered to this view.
                return true; // indicate event was handled
            }

        });
    }

    public void setTapListener(ICOIButtonOnTapListener tapListener) {
    	this.tapListener = tapListener;
    }
}
