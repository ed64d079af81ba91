/*
 * Shows a panorama page item as its start image with a 40 dp play button centred on top. Tapping
 * either the image or the button starts Panorama360Activity with the item as a parcelable extra.
 * Because the context is cast to Activity to start it, this view must be created with an Activity
 * context.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.panorama360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.pageitem.PagePanoramaItem;
import com.zenmeren.commons.utils.DimensionUtils;

public class Panorama360ItemView extends RelativeLayout{
	
	private PagePanoramaItem pagePanoramaItem;

	private int buttonWidth;
	private int buttonHeight;
	
	private ImageButton playButton;
	
	public Panorama360ItemView(Context context, PagePanoramaItem pagePanoramaItem) {
		super(context);
		
		this.pagePanoramaItem = pagePanoramaItem;
		
		// Converts 40 dp to pixels; the button is square because the height copies the width.
		this.buttonWidth = DimensionUtils.getPixelsFromDPI(this.getContext(), 40);
		this.buttonHeight = this.buttonWidth;
		
		// add default image button
		this.addDefaultImageButton();

		this.addPlayButton();
	}
	
	private void addDefaultImageButton(){
		
		ImageView startImageView = new ImageView(this.getContext());
		
		startImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Starts the same activity as the play button, so a tap anywhere on the image opens the
		// viewer.
		startImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getContext(), Panorama360Activity.class);
				intent.putExtra(Panorama360Activity.EXTRA_PANORAMA_360_ITEM, pagePanoramaItem);
				((Activity)getContext()).startActivity(intent);
			
			}
			
		});
		// The start image container must be set; its bitmap is stretched over the whole view by
		// FIT_XY.
		startImageView.setImageBitmap(this.pagePanoramaItem.getStartImageContainer().getImage());
		
		RelativeLayout.LayoutParams startImageVideoLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// Added first, so the play button added afterwards is drawn above it.
		this.addView(startImageView, startImageVideoLayoutParams);	
	}
	
	private void addPlayButton() {
		this.playButton  = new ImageButton(this.getContext());
		this.playButton.setScaleType(ImageView.ScaleType.FIT_XY);
		this.playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), Panorama360Activity.class);
				intent.putExtra(Panorama360Activity.EXTRA_PANORAMA_360_ITEM, pagePanoramaItem);
				((Activity)getContext()).startActivity(intent);
				
			}
			
		});
		this.playButton.setImageResource(R.drawable.coi_play_video_button);
		// A transparent background leaves only the play drawable visible over the image.
		this.playButton.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout.LayoutParams playButtonLayoutParams = new RelativeLayout.LayoutParams(
				this.buttonWidth, this.buttonHeight);
		// Together with the vertical rule, centres the button in both directions within this
		// layout.
		playButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		playButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(this.playButton, playButtonLayoutParams);
	}

}
