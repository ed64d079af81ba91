/*
 * Shows one frame of an image sequence and steps through the frames as the finger drags
 * horizontally. The touch listener measures horizontal travel since the last step and turns it
 * into a whole number of frames. showImageAtPosition then wraps or rejects the new index, loads
 * that frame's bitmap once and caches it by index. lastImage and lastX carry state between events,
 * and lastX is cleared on finger up so each new drag starts measuring from its first move.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.touchimagesequence;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.TouchDirection;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageTouchImageSequenceItem;

import java.util.HashMap;

public class TouchImageSequenceItemView extends ImageView {

	/**
	 * Holds bitmaps already loaded, keyed by frame index; entries are never removed, so each frame
	 * is loaded at most once per view.
	 */
	private HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	private int lastImage;
	private int screenWidth;
	private float lastX;
	private PageTouchImageSequenceItem pageTouchImageSequenceItem;

	public TouchImageSequenceItemView(Context context, PageTouchImageSequenceItem aPageTouchImageSequenceItem, int aScreenWidth) {
		super(context);

		// MIN_VALUE marks that no frame is shown yet, so the first showImageAtPosition(0) is not
		// skipped as a repeat.
		lastImage = Integer.MIN_VALUE;
		// MIN_VALUE here means there is no drag reference point yet.
		lastX = Integer.MIN_VALUE;
		pageTouchImageSequenceItem = aPageTouchImageSequenceItem;
		screenWidth = aScreenWidth;

		this.setOnTouchListener(new ViewerGestureListener() {

			@Override
			public void onUpAction(MotionEvent e) {
				lastX = Integer.MIN_VALUE;
			}
			

			@Override
			public void onMovingAction(MotionEvent e) {
				
				int frames = pageTouchImageSequenceItem.getImageContainers().size();
				if(frames == 0){
					return;
				}
				
				
				// This is the number of pixels of drag per frame. Example: a width of 1000 and 10
				// frames give 100, and a 250-pixel drag gives dif / eachFrame = 2.5, truncated to
				// 2 frames forward.
				int eachFrame = screenWidth/frames;
				
				if(lastX == Integer.MIN_VALUE){
					lastX = e.getX();
				
				}else{
					float dif;
					// For any direction other than LEFT_TO_RIGHT the sign is flipped, so dragging
					// left advances.
					if(pageTouchImageSequenceItem.getDirection().equals(TouchDirection.LEFT_TO_RIGHT)){
						dif = e.getX() - lastX ;
					}else{
						dif = lastX - e.getX() ;
					}
					 
					
					// The reference point moves only when a step happens, so slow drags add up
					// until they go strictly past one frame width; exactly 100 pixels in the
					// example above does not step.
					if(Math.abs(dif) > eachFrame){
						lastX = e.getX();
						int dframes = (int) (dif / eachFrame);					
						int position = lastImage + dframes;						
						
						showImageAtPosition(position);
					}
			
				}
			}
			
			@Override
			public boolean onSingleTapUpAction(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTapAction(MotionEvent e) {
				return true;
			}

		});

		showImageAtPosition(0);
	}
	

	@Override
	public void setVisibility(int visibility) {	
		super.setVisibility(visibility);
		// showImageAtPosition ignores an unchanged index, so re-showing lastImage does nothing and
		// only the first-frame branch changes the image, when no frame was shown yet.
		if(visibility == View.VISIBLE){
			if(lastImage == Integer.MIN_VALUE){
				showImageAtPosition(0);
			}else{
				showImageAtPosition(lastImage);
			}
		}
	}
	
	private void showImageAtPosition(int aPosition){
		
		// A request for the frame already shown is ignored.
		if(lastImage != aPosition){
			
			int position = aPosition;
			
			// Out-of-range indexes jump to the opposite end instead of wrapping by modulo. With 5
			// frames and looping on, -3 becomes 4 and 7 becomes 0; without looping the request is
			// dropped and the current frame stays.
			if(position < 0){
				if(!pageTouchImageSequenceItem.isLoop()){
					return;
				}else{
					position = pageTouchImageSequenceItem.getImageContainers().size() - 1;
				}
			}else if(position >= pageTouchImageSequenceItem.getImageContainers().size()){
				
				if(!pageTouchImageSequenceItem.isLoop()){
					return;
				}else{
					position = 0;
				}
			}
			
			// This is reached only for an empty sequence with looping on: 0 stays 0, or a negative
			// index becomes size - 1 = -1, and either fails this check, so the image is cleared.
			if(position < 0 || pageTouchImageSequenceItem.getImageContainers().size() <= position){
				this.setImageBitmap(null);
				return;
			}
			
			Bitmap bitmap = bitmaps.get(position);
			
			
			if(bitmap == null){
				ImageContainer imageContainer = pageTouchImageSequenceItem.getImageContainers().get(position);
				bitmap = imageContainer.getImage();
				
				bitmaps.put(position, bitmap);
			}
			
			// lastImage stores the wrapped index, so later drags step from the frame actually on
			// screen.
			lastImage = position;
			
			this.setImageBitmap(bitmap);
		}
		
	}
}
