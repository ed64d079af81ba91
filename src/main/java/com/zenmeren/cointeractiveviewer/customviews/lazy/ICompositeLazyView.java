package com.zenmeren.cointeractiveviewer.customviews.lazy;

import com.zenmeren.cointeractiveviewer.model.Rectangle;

import java.util.ArrayList;

/**
 * 
 * Being composed just means having references of other views. A visible
 * composite is just a masterview containing in its childrens information about
 * more views than just the current visible ones. This interface and its
 * behavior should cover most use cases.
 * 
 */
public interface ICompositeLazyView extends ILazyView {

	/**
	 * Children may include views that are not shown right now, so check each one's visibility
	 * before using it.
	 */
	ArrayList<ILazyView> getChildrenLazyViews();

	Rectangle getRelativeRectangleForChild(ILazyView child);
}
