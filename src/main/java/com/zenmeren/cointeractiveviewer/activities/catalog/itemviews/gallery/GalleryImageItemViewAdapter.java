/*
 * Supplies the gallery flow with one stretched image view per image container of the page item.
 * Inflated item views are reused through an ImageHolder kept in the view tag.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageGalleryImageItem;

import java.util.ArrayList;

public class GalleryImageItemViewAdapter extends BaseAdapter {

	/**
	 * Taken from the page item in the constructor, so the count and positions follow that list.
	 */
	private ArrayList<ImageContainer> imageContainers;
	private Context m_context;

	public GalleryImageItemViewAdapter(Context c,
			PageGalleryImageItem galleryImageItem) {
		m_context = c;
		imageContainers = galleryImageItem.getImageContainers();
	}

	@Override
	public int getCount() {
		return imageContainers.size();
	}

	@Override
	public Object getItem(int position) {
		return imageContainers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from each container's hashCode, so containers with equal hashes share an id.
		return imageContainers.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageHolder holder;

		// A recycled view is reused only if its tag holds an ImageHolder; any other view is
		// replaced by a fresh inflation.
		if (convertView == null
				|| !(convertView.getTag() instanceof ImageHolder)) {
			LayoutInflater inflater = (LayoutInflater) m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.coi_common_viewflow_item,
					null);

			holder = new ImageHolder();

			holder.imagen = (ImageView) convertView
					.findViewById(R.id.coi_common_viewflow_item_imagen);

			// Makes the image fill its parent and stretch to it, ignoring the aspect ratio.
			holder.imagen.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			holder.imagen.setScaleType(ImageView.ScaleType.FIT_XY);

			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}

		// Runs for both new and recycled views, so a reused view shows the image for this
		// position.
		imageContainers.get(position).drawImageScaledForImageView(
				holder.imagen, true);

		return convertView;
	}

	private static class ImageHolder {
		ImageView imagen;
	}

}
