package com.zenmeren.cointeractiveviewer.plugins;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts a page widget in a Fragment; the widget builds and scales the view.
 */
public abstract class COInteractivePageWidgetItemFragmentAdapter extends Fragment {

	private COInteractivePageWidget pageWidget;

	public COInteractivePageWidgetItemFragmentAdapter(COInteractivePageWidget pageWidget) {
		this.pageWidget = pageWidget;		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = pageWidget.createView(inflater, container, savedInstanceState);
		// createView has already scaled a group's children; a root that is not a group is scaled
		// here.
		if (!(view instanceof ViewGroup)) {
			pageWidget.adaptViewToSize(view);
		}
		
		return view;
	}
	
	/**
	 * Forwards to the widget only; the existing view is not rescaled.
	 */
	public void setZoom(float zoom) {
		pageWidget.setZoom(zoom);
	}
}
