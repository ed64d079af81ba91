/*
 * Keeps one page item's view in step with a variable through a conditional property. On each
 * change it looks up the item's view in the container by item id, evaluates the property for the
 * page through the IOManager singleton, and, for VISIBILITY properties only, shows or hides the
 * view with CatalogViewerUtils.changeVisibilityView. The changed variable and value passed in are
 * not read; the outcome comes only from that evaluation.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog;

import android.view.View;
import android.view.ViewGroup;

import com.zenmeren.cointeractiveviewer.io.IOManager;
import com.zenmeren.cointeractiveviewer.io.IOVariableListener;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.io.ConditionalProperty;
import com.zenmeren.cointeractiveviewer.model.io.ConditionalPropertyType;
import com.zenmeren.cointeractiveviewer.model.io.Variable;
import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;

public class PageItemVariableListener implements IOVariableListener {

	private Variable variable;
	private BasePageItem pageItem;
	private ConditionalProperty conditionalProperty;
	private CatalogPage catalogPage;
	private ViewGroup containerView;

	public PageItemVariableListener(BasePageItem pageItem, Variable variable, ConditionalProperty conditionalProperty, CatalogPage catalogPage, ViewGroup containerView) {
		super();
		this.pageItem = pageItem;
		this.variable = variable;
		this.conditionalProperty = conditionalProperty;
		this.catalogPage = catalogPage;
		this.containerView = containerView;
	}

	@Override
	public void onVariableChange(Variable changedVariable, String valueAfterApplyChanges) {
		// The view is searched for again on every change rather than kept in a field.
		View view = COIUIUtils.searchViewWithItemIdFromViewGroup(pageItem.getItemId(), containerView);
		boolean evaluation = IOManager.getInstance().evaluateConditionalProperty(conditionalProperty, catalogPage);
		if (conditionalProperty.getPropertyType().equals(ConditionalPropertyType.VISIBILITY)) {
			// INVISIBLE rather than GONE, so the hidden item still takes up its place in the
			// layout.
			CatalogViewerUtils.changeVisibilityView(view, (evaluation) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public Variable getVariable() {
		return variable;
	}

}
