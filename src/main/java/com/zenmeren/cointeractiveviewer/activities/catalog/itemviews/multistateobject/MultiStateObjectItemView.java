/*
 * Builds one rendered view for each state of a multi-state page item inside an absolute layout and
 * shows one at a time. All state views are created once in the constructor through the page
 * renderer and kept in viewsHash, keyed by state. setState hides the current view and reveals the
 * one whose name matches, calling the ILazyView hooks on the views that support them. The next and
 * previous methods step through the state list by index and either wrap around or stop at the
 * ends.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.multistateobject;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.zenmeren.cointeractiveviewer.activities.catalog.screenrenderer.CatalogPageRenderer;
import com.zenmeren.cointeractiveviewer.customviews.lazy.ILazyView;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageMultiStateObject;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageMultiStateObjectItem;

import java.util.HashMap;

public class MultiStateObjectItemView extends AbsoluteLayout{
	
	private Rectangle rectangle;
	private PageMultiStateObjectItem pageMultiStateObjectItem;
	private CatalogPage catalogPage;
	/**
	 * Filled once in configureChildren; setState looks views up here, and getViewsHash exposes the
	 * same map.
	 */
	private HashMap<PageMultiStateObject, View> viewsHash = new HashMap<PageMultiStateObject, View>();
	/**
	 * Index in getMultiStateObjects() of the shown state; it is 0 even before any state is shown.
	 */
	private int numStateSelected = 0;
	private PageMultiStateObject currentObject;
	
	public MultiStateObjectItemView(Context context, PageMultiStateObjectItem pageMultiStateObjectItem, Rectangle rectangle, CatalogPageRenderer pageRenderer, CatalogPage catalogPage) {
		super(context);
		this.rectangle = rectangle;
		this.pageMultiStateObjectItem = pageMultiStateObjectItem;
		this.catalogPage = catalogPage;
		this.configureChildren(pageRenderer);
	}

	private void configureChildren(CatalogPageRenderer pageRenderer) {
		View view;
		for (PageMultiStateObject state: this.pageMultiStateObjectItem.getMultiStateObjects()) {
			view = pageRenderer.renderPageItemInView(state.getPageItem(), this, catalogPage);
			this.viewsHash.put(state, view);
		}
		// Without a default state nothing is selected, and currentObject stays null.
		if (this.pageMultiStateObjectItem.getDefaultMultiStateObject() != null)
			this.setState(this.pageMultiStateObjectItem.getDefaultMultiStateObject().getStateName());
	}
		
	public void setState(String stateName) {
		// The old view is hidden before the search, so an unknown name leaves no state visible
		// while numStateSelected and currentObject keep their old values.
		if (this.currentObject != null) {
			View currentState = this.viewsHash.get(currentObject);
			currentState.setVisibility(View.GONE);
			if (currentState instanceof ILazyView)
				((ILazyView)currentState).disposeViewAndViewNotShown();
		}
		
		for (int i=0; i<this.pageMultiStateObjectItem.getMultiStateObjects().size(); i++) {
			PageMultiStateObject state = this.pageMultiStateObjectItem.getMultiStateObjects().get(i);
			// Every state is checked; if names repeat, each match is shown and the last one
			// becomes current.
			if (state.getStateName().equals(stateName)) {
				this.numStateSelected = i;
				View viewToShow = this.viewsHash.get(state);
				this.viewsHash.get(state).setVisibility(View.VISIBLE);
				if (viewToShow instanceof ILazyView)
					((ILazyView)viewToShow).showViewAndViewShown();
				this.currentObject = state;
			}
		}
	}
	
	public void goToNextState(boolean stopInLast) {
		// At the last index the selection wraps to index 0 unless stopInLast is set; for example,
		// with three states, index 2 goes to 0.
		if (this.numStateSelected >= this.pageMultiStateObjectItem.getMultiStateObjects().size()-1) {
			if (!stopInLast)
				this.setState(this.pageMultiStateObjectItem.getMultiStateObjects().get(0).getStateName());
		} else
			this.setState(this.pageMultiStateObjectItem.getMultiStateObjects().get(this.numStateSelected +1).getStateName());
	}
	
	public void goToPreviousState(boolean stopInFirst) {
		// At index 0 the selection wraps to the last state unless stopInFirst is set; for example,
		// with three states, index 0 goes to 2.
		if (this.numStateSelected == 0) {
			if (!stopInFirst)
				this.setState(this.pageMultiStateObjectItem.getMultiStateObjects().get(this.pageMultiStateObjectItem.getMultiStateObjects().size() - 1).getStateName());
		} else
			this.setState(this.pageMultiStateObjectItem.getMultiStateObjects().get(this.numStateSelected - 1).getStateName());
	}

	public HashMap<PageMultiStateObject, View> getViewsHash() {
		return viewsHash;
	}
}
