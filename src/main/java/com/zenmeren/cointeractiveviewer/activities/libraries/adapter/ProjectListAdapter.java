/*
 * Supplies the rows of the libraries list: one row per LibraryLoadInfo plus a trailing add row.
 * populateAdapter copies the current infos into an internal list and appends a null entry as the
 * add row. getView draws each library's image, title and delete button, and draws the null entry
 * as an add icon with no title or delete button. A delete tap passes the row's LibraryLoadInfo to
 * the registered ILibraryListListener.
 */
package com.zenmeren.cointeractiveviewer.activities.libraries.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.libraries.ILibraryListListener;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.utils.GenericUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.util.ArrayList;

public class ProjectListAdapter extends BaseAdapter {

	private Context m_context;
	/**
	 * After populateAdapter, this list holds the source count plus one; for example, three
	 * libraries give four rows. Before that it is empty.
	 */
	private ArrayList<LibraryLoadInfo> m_alProjects = new ArrayList<LibraryLoadInfo>();
	private ArrayList<LibraryLoadInfo> m_LibraryLoadInfos = new ArrayList<LibraryLoadInfo>();
	
	private ILibraryListListener listener;
	
	public ProjectListAdapter(Context c, ArrayList<LibraryLoadInfo> libraryLoadInfos) {
		m_context = c;		
		// The list is kept by reference, not copied, so later changes by the caller appear on the
		// next populateAdapter.
		this.m_LibraryLoadInfos = libraryLoadInfos;
	}
	
	public void populateAdapter() {
		m_alProjects.clear();		
		
		m_alProjects.addAll(m_LibraryLoadInfos);
		m_alProjects.add(null); //Add ghost element		
	}
	
	
	public ILibraryListListener getListener() {
		return listener;
	}

	public void setListener(ILibraryListListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return m_alProjects.size();
	}

	@Override
	public Object getItem(int position) {
		return (position >= 0 && position < m_alProjects.size() ? m_alProjects.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		LibraryLoadInfo item = (LibraryLoadInfo)getItem(position);
		// Null items, including the add row, get id 0.
		return (item != null ? item.getLibraryId().hashCode() : 0);
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProjectHolder holder = null;
		
		if (convertView == null || !(convertView.getTag() instanceof ProjectHolder)) {
			LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			convertView = vi.inflate(R.layout.item_project, null);
			
			holder = new ProjectHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.project_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.project_item_name);
			holder.delete = (ImageView) convertView.findViewById(R.id.project_item_delete);
			
			// Titles use a fixed light colour, set once per inflated row.
			holder.name.setTextColor(Color.parseColor("#F2F2F2"));
			
			convertView.setTag(holder);						
		} else {
			holder = (ProjectHolder) convertView.getTag();			
		}	
		
		LibraryLoadInfo item = (LibraryLoadInfo)getItem(position);
		if (item != null) {	
			holder.name.setText(StringUtils.getStringNullSafe(item.getLibraryTitle()));
			if (item.getLibraryImage() != null) {
				item.getLibraryImage().drawImageScaledForImageView(holder.image, false);				
			} else {
				// Clearing the bitmap stops a recycled row from showing a previous library's
				// image.
				holder.image.setImageBitmap(null);
			}			
			holder.delete.setVisibility(View.VISIBLE);		
	        holder.delete.setTag(item);		
	        holder.delete.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The info is read from the button's tag, set above, so the callback gets the
					// row's current item even after recycling.
					if (listener != null && (v.getTag() instanceof LibraryLoadInfo)) {
						listener.deleteLibraryLoadInfo((LibraryLoadInfo)v.getTag());
					}
				}
			});			
		} else {
			//Add last element => Ghost item			
			holder.image.setImageBitmap(null);
			// The add icon is recoloured to the same light colour as the titles.
			holder.image.setImageBitmap(GenericUtils.changeResourceColor(m_context, R.drawable.ic_add_project, Color.parseColor("#F2F2F2")));
			holder.name.setText(null);
			// Real rows set the button VISIBLE again, so a recycled add row regains it.
			holder.delete.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private static class ProjectHolder {
        ImageView image;
        TextView name;        
        ImageView delete;
    }

	public void setLibraryLoadInfos(ArrayList<LibraryLoadInfo> libraryLoadInfos) {
		// This only swaps the source list; rows keep the old snapshot until populateAdapter is
		// called again.
		this.m_LibraryLoadInfos = libraryLoadInfos;		
	}

}
