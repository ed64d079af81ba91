/*
 * Feeds a list of LibraryBanner items into full-size image views for an AdapterView, one banner
 * per row. Callers supply the list with setBanners, the draw size with setSize and the tap
 * receiver with setListener. getView draws each banner either through its image container or from
 * its plain drawable, and passes taps on banners that carry a URL to the listener.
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
import com.zenmeren.cointeractiveviewer.model.Size;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryBanner;
import com.zenmeren.commons.utils.LogUtils;

import java.util.ArrayList;

public class LibraryBannersAdapter extends BaseAdapter {

	private Context m_context;
	private ArrayList<LibraryBanner> banners;
	private Library library;
	private ILibraryBannersAdapterListener listener;
	private Size bannerSize;

	public LibraryBannersAdapter(Context m_context) {
		super();
		this.m_context = m_context;
		this.listener = listener;
	}

	public void setBanners(ArrayList<LibraryBanner> infos) {
		this.banners = infos;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setBanners is called.
		return banners == null ? 0 : banners.size();
	}

	public void setListener(ILibraryBannersAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public Object getItem(int position) {
		return banners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return banners.get(position).hashCode();
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {

		ImageHolder holder;
		// A recycled view is reused only if it carries an ImageHolder tag; any other view is
		// replaced by a fresh inflation.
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
			holder.imagen.setScaleType(ImageView.ScaleType.FIT_XY);

			v.setTag(holder);
		} else {
			holder = (ImageHolder) v.getTag();
		}

		if (pos < this.banners.size() && pos >= 0) {
			LibraryBanner info = banners.get(pos);
			if (info.getImageContainer() != null) {
				// Container images are drawn with caching off and scaled to bannerSize, the value
				// last passed to setSize.
				info.getImageContainer().setUseCache(false);
				info.getImageContainer().drawImageScaledForImageView(
						holder.imagen, bannerSize, true);
			} else {
				holder.imagen.setImageDrawable(info.getImageDrawable());
			}
			// The banner is stored on the image view, so the click handler reads whichever banner
			// is bound when the tap happens.
			holder.imagen.setTag(info);
			holder.imagen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LibraryBanner tappedBanner = (LibraryBanner) v.getTag();
					// Banners without a URL ignore taps; for the rest a listener must already have
					// been set with setListener.
					if (tappedBanner.getUrl() != null) {
						listener.libraryBannerSelected(tappedBanner);
					}

				}
			});
		} else {
			LogUtils.d("nothing to draw");
		}

		return v;
	}

	private static class ImageHolder {
		ImageView imagen;
	}

	public interface ILibraryBannersAdapterListener {
		void libraryBannerSelected(LibraryBanner libraryBanner);
	}

	public void setSize(Size bannerSize) {
		this.bannerSize = bannerSize;

	}

}
