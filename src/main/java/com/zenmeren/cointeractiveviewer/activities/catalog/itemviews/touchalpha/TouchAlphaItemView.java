/*
 * Shows an image that the user rubs away with a finger. A mutable copy of the item's image is
 * drawn over a fully transparent layer, and each touch point punches a soft-edged clear circle
 * into that copy. The constructor loads the image scaled to the item's size and passes it to
 * configureTouchViewWithBitmap, which builds the copy, its canvas and the erasing paint.
 * onTouchEvent records the finger position and invalidates, and onDraw then erases at that
 * position and paints the result, so erased areas build up on the copy from frame to frame.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.touchalpha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.zenmeren.cointeractiveviewer.model.pageitem.PageTouchAlphaImageItem;

public class TouchAlphaItemView extends View {
	private Bitmap								m_overlay;
	private Bitmap								m_background;
	
	
	private Paint pTouch;

	private Canvas m_canvas;
	
	/**
	 * The start point lies off the bitmap, so draws before any touch erase nothing inside it: a
	 * radius-30 circle centred at (-100, -100) reaches only as far as -70.
	 */
	private int X = -100;
	private int Y = -100;
	
	private Integer m_diameter = 30;	
	private Integer m_blurMask = 30;
	
	public TouchAlphaItemView(Context context, PageTouchAlphaImageItem pageTouchAlphaImageItem) {
		super(context);

		Bitmap myBitmap = pageTouchAlphaImageItem.getImageContainer().getImageWithSizeWithoutSave(pageTouchAlphaImageItem.getWidth().getValue(), pageTouchAlphaImageItem.getHeight().getValue(), true);
		
		this.configureTouchViewWithBitmap(myBitmap);
		
	}

	public void configureTouchViewWithBitmap(Bitmap aOverlay){
		
		// A mutable ARGB_8888 copy is needed because the Canvas below draws into it and CLEAR
		// needs an alpha channel; erasing changes only this copy.
		m_overlay = aOverlay.copy(Bitmap.Config.ARGB_8888,true);
		m_background = createTransparentBitmap(m_overlay.getWidth(), m_overlay.getHeight());
		
		m_canvas = new Canvas(m_overlay);
				
		pTouch = new Paint(Paint.ANTI_ALIAS_FLAG);
	    // CLEAR makes covered pixels fully transparent, so this paint erases instead of drawing
	    // colour; the SOLID blur softens the circle edge with a blur radius of m_blurMask.
	    pTouch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));	    	    
	    pTouch.setMaskFilter(new BlurMaskFilter(m_blurMask, BlurMaskFilter.Blur.SOLID));		
	    
	    setBackgroundColor(0x00000000);
	}
	
	public Integer getM_diameter() {
		return m_diameter;
	}

	public void setDiameter(Integer aDiameter) {
		this.m_diameter = aDiameter;
	}

	
	private Bitmap createTransparentBitmap( int width, int height )
	{
	    Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
	    Canvas canvas = new Canvas( bitmap  );
	    Paint transPainter = new Paint();
	     transPainter.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );
	     canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), transPainter );
	     
	    return bitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// m_background is set only by configureTouchViewWithBitmap, so nothing is drawn before
		// that method has run.
		if(m_background != null){		
		        	
			canvas.drawBitmap(m_background, 0, 0, null);
						
			// m_diameter is passed here as the circle's radius. Erasing happens at draw time, so
			// each redraw erases again at the last touch point, which leaves pixels that are
			// already cleared unchanged.
			m_canvas.drawCircle(X, Y, m_diameter, pTouch);
			
			canvas.drawBitmap(m_overlay, 0, 0, null);
			
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	X = (int) ev.getX();
    		Y = (int) ev.getY();
    		 		
    		invalidate();
    		
        	break;

        case MotionEvent.ACTION_MOVE:
        	X = (int) ev.getX();
    		Y = (int) ev.getY();
    		
    		invalidate();
    		
        default:
            break;
		}
		
		// Returning true for every action keeps the rest of the gesture coming to this view after
		// ACTION_DOWN.
		return true;
		
	}

}
