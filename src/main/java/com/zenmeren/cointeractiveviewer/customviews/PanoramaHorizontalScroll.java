package com.zenmeren.cointeractiveviewer.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenmeren.cointeractiveviewer.model.pageitem.PagePanoramaImageItem;

import java.util.ArrayList;

/**
 * A Gallery based custom view implementation to show a list-like component
 * reused by the same image as if it was a unique panoramic photo.
 * 
 */
@SuppressLint("NewApi")
public class PanoramaHorizontalScroll extends Gallery{
    /**
     * With 10000 items and a start at 5000, the strip can be scrolled about 5000 images either way
     * before an end is reached.
     */
    private static final int SIZE_ADAPTER = 10000;
    private static final int NUM_IMAGE_VIEWS = 4;
    private ArrayList<ImageView> imageViews;
    private int imageViewWidth,imageViewHeight;
    private PagePanoramaImageItem pagePanoramaImageItem;
    
    /**
     * Basic constructor that builds the gallery configuration.
     * 
     * @param context
     *            the android associated context
     * @param pagePanoramaImageItem
     *            the definition of the gallery component
     */
    public PanoramaHorizontalScroll(Context context,PagePanoramaImageItem pagePanoramaImageItem){
        super(context,null);
        this.pagePanoramaImageItem = pagePanoramaImageItem;
        setOverScrollMode(Gallery.OVER_SCROLL_NEVER);
        setFadingEdgeLength(0);
        setUnselectedAlpha(1.0f);
        setCallbackDuringFling(false);
        setSpacing(0);
        setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapter) {				
			}});
    }
    
    /**
     * This method builds the gallery with a specific {@link Drawable Drawables}.
     * 
     * @param mImage
     *            the new drawable for the full image shown repeatedly
     */
    public void buildWithImage(Drawable mImage){
    	
    	// Scales the content to the view height and keeps its aspect ratio. A height of 300 over a
    	// content height of 600 gives 0.5, so a content width of 2000 yields an image view 1000
    	// wide.
    	float ratioHeight = ((float)pagePanoramaImageItem.getHeight().getValue().intValue() / (float)pagePanoramaImageItem.getContentHeight().getValue().intValue());
    	
		imageViewWidth = Math.round(pagePanoramaImageItem.getContentWidth().getValue().intValue() * ratioHeight);
		imageViewHeight = pagePanoramaImageItem.getHeight().getValue();		
		
        imageViews = new ArrayList<ImageView>();
        
        for(int i=0; i<NUM_IMAGE_VIEWS;i++){
			ImageView imageView = new ImageView(getContext());
	        imageView.setImageDrawable(mImage);
	        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        imageView.setLayoutParams(new Gallery.LayoutParams(imageViewWidth,imageViewHeight));
	        imageViews.add(imageView);
        }
        
        // Start in the middle of the adapter so it can be scrolled both ways
        setSelection(5000);
		setAdapter(new PanoramaHorizontalScrollViewAdapter());
		// Set again once the adapter is in place, so the selection refers to its items.
		setSelection(5000);
    }
    
    class PanoramaHorizontalScrollViewAdapter extends BaseAdapter{
		
    	public PanoramaHorizontalScrollViewAdapter(){
    	}

    	@Override
    	public int getCount() {
    		return SIZE_ADAPTER;
    	}
    	
    	@Override
    	public Object getItem(int position) {
    		return position;
    	}
    	
    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// Only four image views exist and positions cycle through them, so position 5001 gets
    		// view 1. convertView is ignored.
    		return (View)imageViews.get(position % NUM_IMAGE_VIEWS);
    	}
    };
    
	/**
	 * Up and cancel actions are consumed here and never reach Gallery. Every other action is
	 * handled by Gallery as usual.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int actionEvent = event.getAction();
		
		switch (actionEvent) {
			case MotionEvent.ACTION_UP:
			    break;
			case MotionEvent.ACTION_CANCEL: 
				break;
			default:
			    return super.onTouchEvent(event);
		}		
		return true;
	}
}
