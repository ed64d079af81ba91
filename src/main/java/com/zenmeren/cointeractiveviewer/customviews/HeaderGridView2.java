/*
 * Puts a full-width header row in front of a grid's items by wrapping the adapter.
 * HeaderViewGridAdapter reports numColumns extra cells first, serving the HeaderContainer at cell
 * 0 and cached HeaderFillerView cells after it, and forwards every later cell to the original
 * adapter with the index shifted. onMeasure keeps the wrapper's column count in step with the
 * grid, and a change there refreshes the data set so the row is rebuilt. Until addHeaderView is
 * called the wrapper adds no cells and positions pass through unchanged.
 */
package com.zenmeren.cointeractiveviewer.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with a header row above the items that spans the full width and scrolls with them.
 * The adapter given to setAdapter is wrapped: the header takes the first row (its first cell holds
 * the header at the grid's full width, the other cells of the row are empty cells of the header's
 * height). Callers see positions without that row: an item click reports the index in the original
 * adapter, and smoothScrollToPosition counts the header as position 0 and item i as i + 1, as in a
 * list with one header.
 */
public class HeaderGridView2 extends GridView {

	private ListAdapter originalAdapter;
	private HeaderViewGridAdapter headerViewGridAdapter;
	/**
	 * Read by the wrapper (cell 0 and the header cell count) and by the fillers (their height);
	 * while null there is no header row.
	 */
	private HeaderContainer headerContainer;
	/**
	 * Height forced on the header row, or -1 to wrap the header view.
	 */
	private int headerViewHeight = -1;

	public HeaderGridView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the view of the header row.
	 */
	public void addHeaderView(View view) {
		// Each call makes a new container, so a view added earlier is no longer served by getView.
		headerContainer = new HeaderContainer(getContext());
		headerContainer.addView(view);
		// Without an adapter the header appears once setAdapter wraps one; with one, the notify
		// makes the grid add the row now.
		if (headerViewGridAdapter != null) {
			headerViewGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Gives the header row this height in pixels; 0 collapses it.
	 */
	public void setHeaderViewHeight(int height) {
		headerViewHeight = height;
		// Both requests are needed: the container reads headerViewHeight in its own onMeasure, and
		// the fillers beside it copy its measured height.
		if (headerContainer != null) {
			headerContainer.requestLayout();
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters the old wrapper from the old adapter, so that adapter's changes no longer
		// refresh this grid.
		if (headerViewGridAdapter != null) {
			headerViewGridAdapter.release();
		}
		originalAdapter = adapter;
		// A null adapter empties the grid; the header container is kept for the next adapter.
		headerViewGridAdapter = adapter == null ? null : new HeaderViewGridAdapter(adapter);
		super.setAdapter(headerViewGridAdapter);
	}

	/**
	 * The adapter given to setAdapter, without the header row; null before setAdapter.
	 */
	public ListAdapter getOriginalAdapter() {
		return originalAdapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With auto_fit the column count is only known here; the header row follows it.
		if (headerViewGridAdapter != null) {
			headerViewGridAdapter.setNumColumns(getNumColumns());
		}
	}

	private int getHeaderCellCount() {
		return headerViewGridAdapter == null ? 0 : headerViewGridAdapter.getHeaderCellCount();
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Clicks on the header row return false and reach no listener; with 3 columns a click at
		// wrapper position 5 is reported as position 2, with the id unchanged.
		int headerCells = getHeaderCellCount();
		if (position < headerCells) {
			return false;
		}
		return super.performItemClick(view, position - headerCells, id);
	}

	@Override
	public void smoothScrollToPosition(int position) {
		int headerCells = getHeaderCellCount();
		if (headerCells > 0) {
			// With 3 columns, position 0 goes to the header at 0 and position 4 (item 3) goes to 4
			// - 1 + 3 = 6, the wrapper index of item 3; negative positions also go to 0.
			position = position <= 0 ? 0 : position - 1 + headerCells;
		}
		super.smoothScrollToPosition(position);
	}

	/**
	 * Cell holding the header view, measured at the full width of the grid.
	 */
	private class HeaderContainer extends FrameLayout {

		public HeaderContainer(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width is taken from the grid itself, not from the column width in
			// widthMeasureSpec, so the header spans all columns; padding wider than the grid gives
			// 0.
			int width = HeaderGridView2.this.getMeasuredWidth() - HeaderGridView2.this.getPaddingLeft()
					- HeaderGridView2.this.getPaddingRight();
			// A headerViewHeight of 0 or more is imposed exactly; -1 keeps the grid's spec so the
			// header wraps its content.
			int heightSpec = headerViewHeight >= 0
					? MeasureSpec.makeMeasureSpec(headerViewHeight, MeasureSpec.EXACTLY)
					: heightMeasureSpec;
			super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightSpec);
		}
	}

	/**
	 * Empty cell beside the header, as high as the header, so the next row starts below it.
	 */
	private class HeaderFillerView extends View {

		public HeaderFillerView(Context context) {
			super(context);
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Takes the cell width the grid offers and the header's measured height; with no
			// header the filler is 0 high.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					headerContainer == null ? 0 : headerContainer.getMeasuredHeight());
		}
	}

	/**
	 * The original adapter after one row of header cells.
	 */
	private class HeaderViewGridAdapter extends BaseAdapter {

		private ListAdapter adapter;
		/**
		 * Stays 1 until a positive count is known; the constructor and setNumColumns ignore counts
		 * of 0 or less.
		 */
		private int numColumns = 1;
		/**
		 * Fillers cached by header cell index minus one, grown on demand and reused across getView
		 * calls; the cache never shrinks when the column count falls.
		 */
		private ArrayList<View> fillerViews = new ArrayList<View>();
		/**
		 * Passes the original adapter's changes on, so the grid refreshes through the wrapper.
		 */
		private DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		public HeaderViewGridAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			int columns = getNumColumns();
			if (columns > 0) {
				numColumns = columns;
			}
			// Paired with release, which setAdapter calls before replacing this wrapper.
			adapter.registerDataSetObserver(observer);
		}

		public void release() {
			adapter.unregisterDataSetObserver(observer);
		}

		public void setNumColumns(int columns) {
			if (columns > 0 && columns != numColumns) {
				numColumns = columns;
				// A new column count changes getCount and the header cells, so the grid must
				// reload.
				notifyDataSetChanged();
			}
		}

		public int getHeaderCellCount() {
			// One header cell per column, so the header always fills exactly one row.
			return headerContainer == null ? 0 : numColumns;
		}

		@Override
		public int getCount() {
			return getHeaderCellCount() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int headerCells = getHeaderCellCount();
			// With 3 header cells, position 3 maps to item 0 of the original adapter; header cells
			// have no item (null) and id -1.
			return position < headerCells ? null : adapter.getItem(position - headerCells);
		}

		@Override
		public long getItemId(int position) {
			int headerCells = getHeaderCellCount();
			return position < headerCells ? -1 : adapter.getItemId(position - headerCells);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header cells are disabled, so with a header not all items are enabled.
			return getHeaderCellCount() == 0 && adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			int headerCells = getHeaderCellCount();
			// Header cells are never enabled, so they cannot be selected or clicked.
			return position >= headerCells && adapter.isEnabled(position - headerCells);
		}

		@Override
		public int getViewTypeCount() {
			// No extra type is counted for header cells, since they report
			// ITEM_VIEW_TYPE_HEADER_OR_FOOTER.
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int headerCells = getHeaderCellCount();
			// Header cells are never recycled into item views.
			return position < headerCells ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
					: adapter.getItemViewType(position - headerCells);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerCells = getHeaderCellCount();
			if (position >= headerCells) {
				return adapter.getView(position - headerCells, convertView, parent);
			}

			View cell;
			if (position == 0) {
				cell = headerContainer;
			} else {
				// Grows the cache up to this index: with 4 columns, cell 3 creates fillers 0 to 2
				// on first use and later calls return the same views.
				while (fillerViews.size() < position) {
					fillerViews.add(new HeaderFillerView(getContext()));
				}
				cell = fillerViews.get(position - 1);
			}
			// The grid gives header cells the same measure specs every time, while their size
			// follows the grid's width and the header's height.
			cell.forceLayout();
			return cell;
		}
	}

}
