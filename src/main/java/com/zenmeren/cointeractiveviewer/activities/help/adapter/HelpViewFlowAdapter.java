/*
 * Feeds the help ViewFlow one image per page, filling the page and centred. populateAdapter picks
 * the library's horizontal or vertical info images by orientation and copies them into an internal
 * list. getCount, getItem and getView read that list, so the caller notifies the view after
 * populating.
 */
package com.zenmeren.cointeractiveviewer.activities.help.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.library.Library;

import java.util.ArrayList;

public class HelpViewFlowAdapter extends BaseAdapter {

	private Context m_context;
	/**
	 * Filled only by populateAdapter; until then the count is zero.
	 */
	private ArrayList<ImageContainer> m_alImages = new ArrayList<ImageContainer>();
	
	public HelpViewFlowAdapter(Context c) {
		m_context = c;		
	}
	
	public void populateAdapter(int orientation, Library library) {
		m_alImages.clear();
		
		// Only ORIENTATION_LANDSCAPE selects the horizontal set; portrait and any other value fall
		// through to the vertical set.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			for (ImageContainer imageContainer : library.getHorizontalInfoImageContainers()){
				m_alImages.add(imageContainer);
			}
		} else {
			for (ImageContainer imageContainer : library.getVerticalInfoImageContainers()){
				m_alImages.add(imageContainer);
			}
		}
	}
		
	@Override
	public int getCount() {
		return m_alImages.size();
	}

	@Override
	public Object getItem(int position) {
		// The position must lie between 0 and getCount() - 1, since the list is indexed directly.
		return m_alImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the image container's own hashCode as the item id.
		return m_alImages.get(position).hashCode();
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HelpImageHolder holder = null;
		
		if (convertView == null || !(convertView.getTag() instanceof HelpImageHolder)) {
			LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			convertView = vi.inflate(R.layout.item_help_viewflow_item, null);
						
			holder = new HelpImageHolder();
			holder.imagen = (ImageView)convertView.findViewById(R.id.help_item_imagen);
			// These layout params make the image fill its FrameLayout parent, and FIT_CENTER keeps
			// the aspect ratio inside that space.
			holder.imagen.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			holder.imagen.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			convertView.setTag(holder);			
			
		} else {
			holder = (HelpImageHolder) convertView.getTag();						
		}
		
		ImageContainer imageContainer = (ImageContainer) getItem(position);
		imageContainer.drawImageScaledForImageView(holder.imagen, true);
		
		return convertView;
	}
		
	private static class HelpImageHolder {
        ImageView imagen;
    }
}
