/*
 * Data flows from the adapter through fillBuffer, which keeps the current page and its neighbours
 * as children, and layoutPages, which places them side by side. A drag scrolls the children
 * directly. On release, snapAfterDrag picks a page and snapToPage starts the Scroller.
 * computeScroll advances the Scroller frame by frame and then calls pageSwitched, which recentres
 * the children on the new page, fixes the scroll and tells the indicator. mFirstBufferedIndex ties
 * adapter indexes to child positions, so every change to it must be followed by a scrollTo through
 * getPageOffset.
 */
package com.zenmeren.genericviewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Horizontal flow of the adapter's views, one page per view, that the user swipes through page by
 * page. Only the current page and its neighbours are children. Child i is laid out at
 * i * width and a page is shown by scrolling to it, so getScrollX() is the offset of the shown page
 * among the children and the right edge of the last child is the end of what can be scrolled.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Pages kept on each side of the current one.
	 */
	private static final int SIDE_BUFFER = 1;
	/**
	 * A release faster than this (dp per second) moves to the next page in its direction.
	 */
	private static final int SNAP_VELOCITY_DP = 600;
	/**
	 * Milliseconds for a snap across a full page; shorter snaps get a share of it.
	 */
	private static final int SNAP_DURATION = 300;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Adapter mAdapter;
	private DataSetObserver mDataSetObserver;
	private FlowIndicator mIndicator;

	/**
	 * Adapter index of the page shown.
	 */
	private int mCurrentAdapterIndex = 0;
	/**
	 * Adapter index of child 0.
	 */
	private int mFirstBufferedIndex = 0;
	/**
	 * Page a running snap ends on, -1 when no snap runs.
	 */
	private int mNextAdapterIndex = -1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private int mMaximumVelocity;
	private int mSnapVelocity;

	/**
	 * X of the last touch event the flow handled, in view coordinates. While the flow scrolls it
	 * is updated on every move, after the move has been applied.
	 */
	protected float mLastMotionX;
	private float mLastMotionY;

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// Converted to pixels per second, e.g. 1200 at density 2, to match VelocityTracker units.
		mSnapVelocity = (int) (SNAP_VELOCITY_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The old adapter's observer is removed first, so its later changes no longer reload this
		// flow.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}

		mAdapter = adapter;
		mDataSetObserver = null;

		if (mAdapter != null) {
			mDataSetObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					reloadPages();
				}

				@Override
				public void onInvalidated() {
					reloadPages();
				}
			};
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}

		// Children are dropped before reloading, so no view of the previous adapter is handed to
		// the new one as a convert view.
		removeAllViewsInLayout();
		mFirstBufferedIndex = 0;
		mCurrentAdapterIndex = 0;
		reloadPages();
	}

	@Override
	public View getSelectedView() {
		int childIndex = mCurrentAdapterIndex - mFirstBufferedIndex;
		// null when the current page is not among the children, e.g. with an empty adapter.
		return childIndex >= 0 && childIndex < getChildCount() ? getChildAt(childIndex) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	/**
	 * Shows the page at position at once, without scrolling through the pages between.
	 */
	@Override
	public void setSelection(int position) {
		int count = getItemCountOfAdapter();
		if (count == 0) {
			return;
		}
		// Out-of-range positions are clamped: 9 with 5 pages shows page 4.
		position = Math.max(0, Math.min(position, count - 1));

		// Cancels any running snap, so computeScroll cannot later switch to that snap's old
		// target.
		mScroller.forceFinished(true);
		mNextAdapterIndex = -1;
		mCurrentAdapterIndex = position;
		// fillBuffer runs first because it sets mFirstBufferedIndex, which getPageOffset reads.
		fillBuffer(position, false);
		scrollTo(getPageOffset(position), 0);
		notifySwitched();
		invalidate();
	}

	/**
	 * The indicator follows this flow from now on; null leaves the flow without one.
	 */
	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		if (mIndicator != null) {
			mIndicator.setViewFlow(this);
			notifySwitched();
		}
	}

	/**
	 * Rebuilds the pages after an adapter change, keeping the current page when it still exists.
	 */
	private void reloadPages() {
		int count = getItemCountOfAdapter();
		// A shrink keeps the current page by clamping: index 7 with 5 items becomes 4, and an
		// empty adapter gives 0.
		mCurrentAdapterIndex = count == 0 ? 0 : Math.min(mCurrentAdapterIndex, count - 1);
		mScroller.forceFinished(true);
		mNextAdapterIndex = -1;
		mTouchState = TOUCH_STATE_REST;

		// rebind asks the adapter again for every kept page, since its data may have changed.
		fillBuffer(mCurrentAdapterIndex, true);
		scrollTo(getPageOffset(mCurrentAdapterIndex), 0);
		requestLayout();
		invalidate();
		notifySwitched();
	}

	private int getItemCountOfAdapter() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/**
	 * Makes the children the pages from center - SIDE_BUFFER to center + SIDE_BUFFER. Pages
	 * already loaded are kept as they are unless rebind is set; views of pages that leave are
	 * handed to the adapter again as convert views.
	 */
	private void fillBuffer(int center, boolean rebind) {
		int count = getItemCountOfAdapter();
		// Center 0 with 5 items gives children 0 and 1, and center 4 gives 3 and 4; an empty
		// adapter makes last -1, so no child is made.
		int first = Math.max(0, center - SIDE_BUFFER);
		int last = Math.min(count - 1, center + SIDE_BUFFER);

		// Nothing to do when the same pages are already loaded and no rebind is asked for.
		if (!rebind && first == mFirstBufferedIndex && last - first + 1 == getChildCount()) {
			return;
		}

		SparseArray<View> oldViews = new SparseArray<View>();
		for (int i = 0; i < getChildCount(); i++) {
			oldViews.put(mFirstBufferedIndex + i, getChildAt(i));
		}
		ArrayList<View> spareViews = new ArrayList<View>();
		for (int i = 0; i < oldViews.size(); i++) {
			if (oldViews.keyAt(i) < first || oldViews.keyAt(i) > last) {
				spareViews.add(oldViews.valueAt(i));
			}
		}

		removeAllViewsInLayout();
		mFirstBufferedIndex = count == 0 ? 0 : first;

		for (int index = first; index <= last; index++) {
			View oldView = oldViews.get(index);
			View child;
			// A page that stays is kept as it is unless rebind is set; on rebind, its own old view
			// is passed as the convert view.
			if (oldView != null && !rebind) {
				child = oldView;
			} else {
				View convertView = oldView;
				if (convertView == null && !spareViews.isEmpty()) {
					convertView = spareViews.remove(spareViews.size() - 1);
				}
				child = mAdapter.getView(index, convertView, this);
			}

			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout adds the child without requesting a layout; layoutPages sizes and
			// places the pages right below.
			addViewInLayout(child, -1, params, true);
		}

		// measure is true because new children have never been measured at this size.
		layoutPages(getWidth(), getHeight(), true);
	}

	/**
	 * Places child i at i * width. Before the first layout there is no size and the next layout
	 * pass places them.
	 */
	private void layoutPages(int width, int height, boolean measure) {
		if (width == 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (measure) {
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			child.layout(i * width, 0, (i + 1) * width, height);
		}
	}

	private int getPageOffset(int adapterIndex) {
		// With child 0 at page 3 and a width of 1080, page 4 is at 1080; an index before child 0
		// gives 0.
		return Math.max(0, adapterIndex - mFirstBufferedIndex) * getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// Wraps the tallest page, then every page gets that height.
			int childHeightSpec = heightMode == MeasureSpec.AT_MOST
					? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(childWidthSpec, childHeightSpec);
				height = Math.max(height, child.getMeasuredHeight());
			}
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}

		// A second pass gives every page exactly the chosen height, so all pages share one size.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutPages(right - left, bottom - top, false);
		// A new size (rotation, first layout) keeps the current page in place.
		if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST) {
			// Only when idle, since during a drag or a snap the scroll position belongs to the
			// gesture or the Scroller.
			scrollTo(getPageOffset(mCurrentAdapterIndex), 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// Adds the offset of child 0 so the indicator sees the scroll over the whole flow:
			// with child 0 at page 3, width 1080 and scroll 1080, it reports 4320, which is page
			// 4.
			int offset = mFirstBufferedIndex * getWidth();
			mIndicator.onScrolled(h + offset, v, oldh + offset, oldv);
		}
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame scrolls and posts the next one; once it ends, the
		// flow switches to the target page exactly once.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextAdapterIndex != -1) {
			int nextAdapterIndex = mNextAdapterIndex;
			mNextAdapterIndex = -1;
			pageSwitched(nextAdapterIndex);
		}
	}

	/**
	 * Scrolls smoothly to a loaded page; the page becomes the current one when the scroll ends.
	 */
	private void snapToPage(int adapterIndex) {
		int width = getWidth();
		// The target is clamped to the loaded children, so a snap never goes past the buffered
		// pages.
		adapterIndex = Math.max(mFirstBufferedIndex,
				Math.min(adapterIndex, mFirstBufferedIndex + getChildCount() - 1));
		int delta = getPageOffset(adapterIndex) - getScrollX();

		if (delta == 0 || width == 0) {
			pageSwitched(adapterIndex);
			return;
		}

		mNextAdapterIndex = adapterIndex;
		// Duration scales with distance: half of a 1080 px page takes 150 ms, and a snap always
		// takes at least 1 ms.
		int duration = Math.max(1, Math.min(SNAP_DURATION, SNAP_DURATION * Math.abs(delta) / width));
		mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
		invalidate();
	}

	private void pageSwitched(int adapterIndex) {
		mCurrentAdapterIndex = adapterIndex;
		fillBuffer(adapterIndex, false);
		// fillBuffer may shift the children, so the scroll is recomputed. Going from page 3 to 4
		// with child 0 at page 2 moves child 0 to page 3 and the scroll from 2 widths to 1.
		scrollTo(getPageOffset(adapterIndex), 0);
		notifySwitched();
	}

	private void notifySwitched() {
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without pages there is nothing to drag, so the flow neither intercepts nor consumes
		// touches.
		if (getChildCount() == 0) {
			return false;
		}

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = ev.getX();
				mLastMotionY = ev.getY();
				// A down during a snap is intercepted at once, so the moving page can be caught.
				mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
				trackVelocity(ev, true);
				break;
			case MotionEvent.ACTION_MOVE:
				trackVelocity(ev, false);
				if (mTouchState == TOUCH_STATE_REST) {
					startScrollingIfDragged(ev.getX(), ev.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTouchState = TOUCH_STATE_REST;
				break;
		}

		// True takes the gesture from the children, which get a cancel, and later events go to
		// onTouchEvent.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}

		float x = ev.getX();

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				trackVelocity(ev, true);
				// A touch during a snap catches the page where it is.
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
					mNextAdapterIndex = -1;
					mTouchState = TOUCH_STATE_SCROLLING;
				} else {
					mTouchState = TOUCH_STATE_REST;
				}
				mLastMotionX = x;
				mLastMotionY = ev.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				trackVelocity(ev, false);
				if (mTouchState == TOUCH_STATE_REST) {
					startScrollingIfDragged(x, ev.getY());
				}
				if (mTouchState == TOUCH_STATE_SCROLLING) {
					// Moving the finger left gives a positive delta and scrolls toward later
					// pages.
					int deltaX = (int) (mLastMotionX - x);
					mLastMotionX = x;
					int maxScrollX = (getChildCount() - 1) * getWidth();
					scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxScrollX)), 0);
				}
				break;

			case MotionEvent.ACTION_UP:
				trackVelocity(ev, false);
				if (mTouchState == TOUCH_STATE_SCROLLING) {
					// Pixels per second, capped at the platform's fling maximum.
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					snapAfterDrag((int) mVelocityTracker.getXVelocity());
				}
				endTouch();
				break;

			case MotionEvent.ACTION_CANCEL:
				if (mTouchState == TOUCH_STATE_SCROLLING) {
					snapAfterDrag(0);
				}
				endTouch();
				break;
		}

		return true;
	}

	/**
	 * A fast release goes to the page on the side it moves to; a slow one to the nearest page.
	 */
	private void snapAfterDrag(int velocityX) {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		// Example: a scroll of 1.3 widths gives 1.3. A fast move right (positive velocity) picks
		// child 1, a fast move left picks child 2, and a slow release picks child 1.
		float shownChild = getScrollX() / (float) width;
		int childIndex;
		if (velocityX > mSnapVelocity) {
			childIndex = (int) Math.floor(shownChild);
		} else if (velocityX < -mSnapVelocity) {
			childIndex = (int) Math.ceil(shownChild);
		} else {
			childIndex = Math.round(shownChild);
		}
		snapToPage(mFirstBufferedIndex + childIndex);
	}

	private void startScrollingIfDragged(float x, float y) {
		float deltaX = Math.abs(x - mLastMotionX);
		float deltaY = Math.abs(y - mLastMotionY);
		// The drag must pass the slop and be more horizontal than vertical, so vertical swipes
		// stay with other views.
		if (deltaX > mTouchSlop && deltaX > deltaY) {
			mTouchState = TOUCH_STATE_SCROLLING;
			// Reset here so the first scroll step starts from this point and the page does not
			// jump by the slop.
			mLastMotionX = x;
			// Keeps a vertical parent (a list with this flow in its header) from taking the swipe.
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void trackVelocity(MotionEvent ev, boolean restart) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		} else if (restart) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void endTouch() {
		mTouchState = TOUCH_STATE_REST;
		if (mVelocityTracker != null) {
			// The tracker goes back to the platform pool and is obtained again on the next touch.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

}
