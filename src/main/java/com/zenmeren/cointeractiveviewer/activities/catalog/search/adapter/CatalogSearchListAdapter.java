/*
 * Shows catalog search results as list rows, each with the page image for the current orientation,
 * a bookmark marker, the page title and the result's excerpt. Rows are recycled through a
 * ViewHolder kept in the view's tag. A row whose page number equals the selected page number gets
 * a lighter background.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogIndexPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogNavigationType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogSearchResult;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;

import java.util.List;

public class CatalogSearchListAdapter extends BaseAdapter{

	private List<InteractiveCatalogSearchResult> searchResults;
	private Context context;
	/**
	 * Null means no row is highlighted; otherwise it is compared with each result page's number.
	 */
	private Integer selectedPageNumber;

	public CatalogSearchListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list, as before any search, counts as zero rows.
		return searchResults == null ? 0 : searchResults.size();
	}

	@Override
	public Object getItem(int position) {
		return searchResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getIndexOfItem(CatalogIndexPage page) {
		// Returns the page's own number, not its position in the result list.
		return page.getNumPage();
	}
	
	public void setSelectedPageNumber(Integer selectedPageNumber) {
		this.selectedPageNumber = selectedPageNumber;
	}
	
	public List<InteractiveCatalogSearchResult> getSearchResults() {
		return searchResults;
	}


	public void setSearchResults(List<InteractiveCatalogSearchResult> searchResults) {
		this.searchResults = searchResults;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only new rows are inflated and have their child views looked up; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.catalog_index_list_item, null);
			holder = new ViewHolder();
			holder.catalogPageImageView = (ImageView) convertView
					.findViewById(R.id.catalog_index_list_item_imageview);
			holder.bookmarkImageView = (ImageView) convertView
					.findViewById(R.id.catalog_index_list_item_bookmark_imageview);
			holder.pageTitleTextView = (TextView) convertView
					.findViewById(R.id.catalog_index_list_item_title_textview);
			holder.pageDescriptionTextView = (TextView) convertView
					.findViewById(R.id.catalog_index_list_item_description_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InteractiveCatalogSearchResult searchResult = (InteractiveCatalogSearchResult) getItem(position);
		// Same rule as the fragment's database choice: the vertical image for
		// MAGAZINE_2x1_ADAPTABLE catalogs or a non-landscape orientation, the horizontal one
		// otherwise. A missing image container falls back to the default index drawable.
		if(searchResult.getCatalogIndexPage().getCatalog().getNavigationType().equals(InteractiveCatalogNavigationType.MAGAZINE_2x1_ADAPTABLE)
				|| !COIUIUtils.isCurrentOrientationForCatalogIndexPageLandscape(context, searchResult.getCatalogIndexPage())) {
			if(searchResult.getCatalogIndexPage().getVerticalIndexImageContainer() != null) {
				searchResult.getCatalogIndexPage().getVerticalIndexImageContainer().drawImageScaledForImageView(holder.catalogPageImageView, true);				
			} else {
				holder.catalogPageImageView.setImageResource(R.drawable.default_image_index);
			}
		} else {
			if(searchResult.getCatalogIndexPage().getHorizontalIndexImageContainer() != null) {
				searchResult.getCatalogIndexPage().getHorizontalIndexImageContainer().drawImageScaledForImageView(holder.catalogPageImageView, true);
			} else {
				holder.catalogPageImageView.setImageResource(R.drawable.default_image_index);
			}
		}
		holder.bookmarkImageView.setVisibility(searchResult.getCatalogIndexPage().isBookmarked() ? View.VISIBLE : View.GONE);
		holder.pageTitleTextView.setText(searchResult.getCatalogIndexPage().getTitle());
		holder.pageDescriptionTextView.setText(searchResult.getExcerptText());
		// Both branches set the background, so a recycled row never keeps the highlight of its
		// previous page.
		if(selectedPageNumber != null && searchResult.getCatalogIndexPage().getNumPage() == selectedPageNumber) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.lightBackgroundIndexGrayColor));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.darkGrayBackgroundColor));
		}
		return convertView;

	}

	/**
	 * Caches a row's four child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		public ImageView catalogPageImageView;
		public ImageView bookmarkImageView;
		public TextView pageTitleTextView;
		public TextView pageDescriptionTextView;
	}

}
