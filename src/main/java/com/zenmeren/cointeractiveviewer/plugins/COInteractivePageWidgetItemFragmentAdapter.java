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
		// Scales the returned view as a whole, in addition to the children that createView already
		// scaled.
		pageWidget.adaptViewToSize(view);
		
		return view;
	}
	
	/**
	 * Forwards to the widget only; the existing view is not rescaled.
	 */
	public void setZoom(float zoom) {
		pageWidget.setZoom(zoom);
	}
}
