/*
 * Shows a library's info images, one per row, in full-size image views scaled to fit inside
 * without cropping. The image list is taken from the library in the constructor and again on each
 * refreshData call. refreshData picks the horizontal or vertical set according to the COIUIUtils
 * landscape check for that library. getCount, getItem and getView all read that chosen list.
 */
package com.zenmeren.cointeractiveviewer.activities.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;

import java.util.ArrayList;

public class LibraryInfoAdapter extends BaseAdapter {

	private Context m_context;
	private Library library;
	private ArrayList<ImageContainer> imageContainers;

	public LibraryInfoAdapter(Context m_context, Library library) {
		super();
		this.m_context = m_context;
		this.library = library;
		refreshData();
	}

	/**
	 * Call again after the orientation changes, because otherwise the list stays as the
	 * constructor chose it.
	 */
	public void refreshData() {
		if (COIUIUtils.isCurrentOrientationForLibraryLandscape(m_context,
				library)) {
			imageContainers = library.getHorizontalInfoImageContainers();
		} else {
			imageContainers = library.getVerticalInfoImageContainers();
		}
	}

	@Override
	public int getCount() {
		// Relies on refreshData having obtained a non-null list from the library.
		return imageContainers.size();
	}

	@Override
	public Object getItem(int position) {
		return imageContainers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return imageContainers.get(position).hashCode();
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {

		ImageHolder holder;
		// A convertView is reused only when it is tagged with an ImageHolder.
		if (v == null || !(v.getTag() instanceof ImageHolder)) {
			LayoutInflater inflater = (LayoutInflater) m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.coi_common_viewflow_item, null);
			// creamos el holder
			holder = new ImageHolder();
			holder.imagen = (ImageView) v
					.findViewById(R.id.coi_common_viewflow_item_imagen);
			holder.imagen.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			holder.imagen.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			v.setTag(holder);
		} else {
			holder = (ImageHolder) v.getTag();
		}

		if (pos < this.imageContainers.size() && pos >= 0) {
			ImageContainer info = imageContainers.get(pos);
			// Drawn without an explicit size, leaving scaling to the container and to
			// CENTER_INSIDE.
			info.drawImageScaledForImageView(holder.imagen, true);
		}

		return v;
	}

	private static class ImageHolder {
		ImageView imagen;
	}
}
