/*
 * Base for page widgets that build their view at a fixed design size and rescale it to the size of
 * their page item. Subclasses supply the view and the design width and height. createView scales
 * each direct child of the root, and doAdaptViewToSize walks nested groups. It multiplies
 * AbsoluteLayout positions, sizes and paddings by the two ratios, and text sizes by the horizontal
 * ratio.
 */
package com.zenmeren.cointeractiveviewer.plugins;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;

public abstract class COInteractivePageWidget {

	protected Context context;
	public float zoom;
	/**
	 * Source of the target size. It must be set before any scaling, because adaptViewToSize reads
	 * it unconditionally.
	 */
	private BasePageItem pageItem;

	/**
	 * Leaves context and pageItem null; set both before createView.
	 */
	public COInteractivePageWidget() {
	}
	
	public COInteractivePageWidget(Context context, BasePageItem pageItem) {
		this.context = context;
		this.pageItem = pageItem;
	}
	
	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public BasePageItem getPageItem() {
		return pageItem;
	}

	public void setPageItem(BasePageItem pageItem) {
		this.pageItem = pageItem;
	}

	/**
	 * Design height, in the same units as the page item's height; used as the divisor for scaleY.
	 */
	public abstract int getWidgetLayoutHeight();

	public abstract int getWidgetLayoutWidth();

	/**
	 * Only the root's children are scaled, along with their descendants through recursion. The
	 * root's own layout params are left unchanged. A root that is not a ViewGroup is not scaled
	 * here at all.
	 */
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = doCreateView(inflater, container);
		if (view instanceof ViewGroup) {
			ViewGroup containerView = (ViewGroup)view;
			for (int i=0;i<containerView.getChildCount();i++) {
				View childView = containerView.getChildAt(i);
				adaptViewToSize(childView);
			}
		}
		return view;
	}

	public void adaptViewToSize(View view) {
		// The page value is truncated to an int first. For example, a page item 300 wide with a
		// design width of 600 gives scaleX = 0.5.
		float scaleX = (float)pageItem.getWidth().getValue().intValue() / (float)getWidgetLayoutWidth();
		float scaleY = (float)pageItem.getHeight().getValue().intValue() / (float)getWidgetLayoutHeight();
		doAdaptViewToSize(view, scaleX, scaleY);
	}

	/**
	 * Only views with AbsoluteLayout params get their geometry and padding scaled. With scaleX =
	 * 0.5, x = 40 and width = 200 become 20 and 100. Views with other params still get their text
	 * or children handled.
	 */
	public void doAdaptViewToSize(View view, float scaleX, float scaleY) {
		
		if (view.getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
			layoutParams.width = Math.round(view.getLayoutParams().width * scaleX);
			layoutParams.height = Math.round(view.getLayoutParams().height * scaleY);
			layoutParams.x = Math.round(layoutParams.x * scaleX);
			layoutParams.y = Math.round(layoutParams.y * scaleY);
			
			view.setPadding(	Math.round(view.getPaddingLeft() * scaleX),
								Math.round(view.getPaddingTop() * scaleY),
								Math.round(view.getPaddingRight() * scaleX),
								Math.round(view.getPaddingBottom() * scaleY));
		}
		
		// Text scales by scaleX only and is rounded to whole pixels. For example, 24px at 0.5
		// becomes 12px.
		if (view instanceof Button) {
			float currentTextSize = ((Button)view).getTextSize();
			float newSize = Math.round(currentTextSize*scaleX);
			((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		}
		else if (view instanceof TextView) {
			float currentTextSize = ((TextView)view).getTextSize();
			float newSize = Math.round(currentTextSize*scaleX);
			((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		}
		else if (view instanceof ViewGroup) {
			// Children receive the same ratios, so nested views are scaled against their own
			// design values, not against their parent's new size.
			ViewGroup containerView = (ViewGroup)view;
			for (int i=0;i<containerView.getChildCount();i++) {
				View childView = containerView.getChildAt(i);
				doAdaptViewToSize(childView, scaleX, scaleY);
			}			
		}
		
	}
	
	public abstract View doCreateView(LayoutInflater inflater, ViewGroup container);
}
