package com.zenmeren.cointeractiveviewer.activities.catalog;

import android.view.View;

import com.zenmeren.cointeractiveviewer.customviews.lazy.ILazyView;

public class CatalogViewerUtils {
	
	/**
	 * Change the visibility of a specific view that represents a component independently of being simple view or complex view
	 */
	public static void changeVisibilityView(View view, int visibility) {
		view.setVisibility(visibility);
		if (view instanceof ILazyView) {
			ILazyView lazyView = (ILazyView) view;
			if (visibility == View.VISIBLE) {
				if (!lazyView.isViewShown()) {
					lazyView.showViewAndViewShown();
				}
			} else {
				lazyView.disposeViewAndViewNotShown();
			}
		}
	}
	
}
