/*
 * Supplies the rows of a list of downloaded catalogs, each with an image, a title and a delete
 * button. populateAdapter copies catalogs from the library's load info into an internal list.
 * getCount, getItem and getView read only that list, so callers must run populateAdapter and then
 * notify the list before the rows change. Tapping a row's delete button passes that row's catalog
 * to the registered IDownloadDeleteListener, if one is set.
 */
package com.zenmeren.cointeractiveviewer.activities.downloads.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.downloads.IDownloadDeleteListener;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.commons.utils.StringUtils;

import java.util.ArrayList;

public class DownloadsListAdapter extends BaseAdapter {

	private Context m_context;
	/**
	 * Snapshot of catalogs rebuilt by populateAdapter; it stays empty until that method is first
	 * called.
	 */
	private ArrayList<LibraryCatalog> m_alProjects = new ArrayList<LibraryCatalog>();
	
	private IDownloadDeleteListener listener;
	
	private Library m_Library;
	
	public DownloadsListAdapter(Context c, Library library) {
		m_context = c;		
		m_Library = library;
	}
	
	public void populateAdapter() {
		// Clearing first makes repeated calls replace the rows instead of appending duplicates.
		m_alProjects.clear();		
		
		ArrayList<LibraryCatalog> libraryCatalogs = m_Library.getLibraryLoadInfo().getDownloadedCatalogsAndValid();
		m_alProjects.addAll(libraryCatalogs);
		
	}
	
	public IDownloadDeleteListener getListener() {
		return listener;
	}

	public void setListener(IDownloadDeleteListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return m_alProjects.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing, and getItemId and getView both
		// handle that null.
		return (position >= 0 && position < m_alProjects.size() ? m_alProjects.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		LibraryCatalog item = (LibraryCatalog)getItem(position);
		// The id comes from the catalog id's hash, so a null item gets id 0.
		return (item != null ? item.getCatalogId().hashCode() : 0);
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadHolder holder = null;
		
		// A recycled view is reused only if its tag holds this adapter's holder. Otherwise a fresh
		// row is inflated and its child views are looked up once and cached.
		if (convertView == null || !(convertView.getTag() instanceof DownloadHolder)) {
			LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			convertView = vi.inflate(R.layout.item_project, null);
			
			holder = new DownloadHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.project_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.project_item_name);
			holder.delete = (ImageView) convertView.findViewById(R.id.project_item_delete);
			
			// The title colour is read from the library theme only at inflation, so recycled rows
			// keep the colour they were built with.
			holder.name.setTextColor(m_Library.getThemeCatalogTitleColor());
			
			convertView.setTag(holder);
					
		} else {
			holder = (DownloadHolder) convertView.getTag();			
		}		
		
		LibraryCatalog item = (LibraryCatalog)getItem(position);
		if (item != null) {	
			holder.name.setText(StringUtils.getStringNullSafe(item.getTitle()));
			item.getHorizontalImageContainer().drawImageScaledForImageView(holder.image, true);
			holder.delete.setVisibility(View.VISIBLE);		
	        // Storing the catalog on the button lets the click handler read the row's current
	        // item, even after the view is recycled for another position.
	        holder.delete.setTag(item);		
	        holder.delete.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (listener != null && (v.getTag() instanceof LibraryCatalog)) {
						listener.onDownloadDeleted((LibraryCatalog)v.getTag());
					}
				}
			});			
		} 
		
		return convertView;
	}
	
	private static class DownloadHolder {
        ImageView image;
        TextView name;        
        ImageView delete;
    }
}
