/*
 * Fragment hosting a freehand drawing surface and a toolbar for colour, stroke width and clearing.
 * One Paint is built here and handed to the DrawingView together with this fragment's path list.
 * The colour picker and width dialog report back through colorChanged and onStrokeWidthSelected,
 * which update that Paint and the toolbar. onCreateView reads the item's toolbar visibility,
 * default colour and default width once, so setPageCanvasItem must be called before the view is
 * created. hideButtons, clearCanvas and the change methods use views found in onCreateView, so
 * they need it to have run first.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.canvas;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCanvasItem;
import com.zenmeren.commons.i18n.I18nUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawingBookActivity extends Fragment implements ColorPickerDialog.OnColorChangedListener, IOnStrokeWidthSelected {

	/**
	 * Per instance, so this fragment and its drawing view share one path list. clearCanvas empties
	 * it for this fragment only.
	 */
	private List<Path> mPaths = new ArrayList<Path>();

	private DrawingView mDrawingView;
	private Paint mPaint;

	private RelativeLayout mPickColorBtn;
	private ViewGroup mButtonContainer;

	/**
	 * Starting width, and the value the width dialog opens with; changeStrokeWidth keeps it in
	 * step with the Paint.
	 */
	private int miStrokeWidth = 20;

	private PageCanvasItem pageCanvasItem;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate( R.layout.drawing_book_activity, container, false);

		mPaint = new Paint();
		mPaint.setFilterBitmap (true );
		mPaint.setDither (true );
		mPaint.setAntiAlias(true);
		// The colorChanged(Color.BLACK) call below overwrites this, so the returned view starts in
		// black or in the item's default colour.
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth( miStrokeWidth );
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setTextSize(36);

		mDrawingView = ( DrawingView ) view.findViewById(R.id.drawing_book_view);

		// The view draws from this fragment's list, the same one clearCanvas empties.
		mDrawingView.setPaths( mPaths );
		mDrawingView.setBackgroundColor( Color.TRANSPARENT );
		mDrawingView.setPaint(mPaint);


		mButtonContainer = ( ViewGroup ) view.findViewById(R.id.drawing_book_button_container);

		mPickColorBtn = ( RelativeLayout ) view.findViewById( R.id.drawing_book_button_pickcolor );
		ImageView iconColor = (ImageView) mPickColorBtn.findViewById( R.id.dbb_icon );
		iconColor.setImageResource( R.drawable.ic_drawingbook_color );
		TextView textColor = (TextView) mPickColorBtn.findViewById( R.id.dbb_text );
		textColor.setText( I18nUtils.getTranslatedResource( R.string.TR_COLOR )  );

		mPickColorBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // The picker opens on the current paint colour and reports its choice to
                // colorChanged.
                new ColorPickerDialog(getActivity(), DrawingBookActivity.this, mPaint.getColor()).show();
			}
		});


		RelativeLayout avWidthButton = (RelativeLayout) view.findViewById( R.id.drawing_book_button_width );
		avWidthButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // The dialog opens on the current width and colour and reports back through
                // onStrokeWidthSelected.
                new DrawStrokeWithDialog(getActivity(), miStrokeWidth, mPaint.getColor(), DrawingBookActivity.this ).show();
			}
		});
		ImageView iconWidth = (ImageView) avWidthButton.findViewById( R.id.dbb_icon );
		iconWidth.setImageResource( R.drawable.ic_drawingbook_width );
		TextView textWidth = (TextView) avWidthButton.findViewById( R.id.dbb_text );
		textWidth.setText( I18nUtils.getTranslatedResource( R.string.TR_GROSOR )  );



		RelativeLayout clearButton = (RelativeLayout) view.findViewById( R.id.drawing_book_button_clear );
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                clearCanvas();

			}
		});
		ImageView iconClear = (ImageView) clearButton.findViewById( R.id.dbb_icon );
		iconClear.setImageResource( R.drawable.ic_drawingbook_clear);
		TextView textClear = (TextView) clearButton.findViewById( R.id.dbb_text );
		textClear.setText( I18nUtils.getTranslatedResource( R.string.TR_BORRAR )  );


		// Going through changeColor, black also tints the colour button's background.
		this.colorChanged(Color.BLACK);

		// Runs on every view creation, so strokes from an earlier view of this fragment are wiped.
		clearCanvas();

		// These item settings run last so they override the black colour and the width of 20 set
		// above. Example: an item with the toolbar off and a blue default colour ends with the
		// button row gone and the paint blue at width 20.
		if ( this.pageCanvasItem != null ) {
			if ( !this.pageCanvasItem.isShowToolbar() ) {
				this.hideButtons();
			}
		}

		if( this.pageCanvasItem != null && this.pageCanvasItem.getDefaultColor() != null ) {
			changeColor( this.pageCanvasItem.getDefaultColor() );
		}
		if( this.pageCanvasItem != null && this.pageCanvasItem.getDefaultStrokeWidth() != null ) {
			changeStrokeWidth( this.pageCanvasItem.getDefaultStrokeWidth() );
		}

		return view;
	}

	public void hideButtons() {
		mButtonContainer.setVisibility(View.GONE);
	}

	/**
	 * Empties the shared path list and the view's paths-paint list, then drops the view's bitmap.
	 * mDrawingView must already exist.
	 */
	public void clearCanvas() {
		mPaths.clear();
		mDrawingView.getPathsPaint().clear();
		mDrawingView.setBitmap(null);
	}

	/**
	 * Sets the colour on the Paint that was passed to the DrawingView and paints the colour
	 * button's background so it shows the active colour.
	 */
	public void changeColor( int color ) {
		mPaint.setColor( color );
		mPickColorBtn.setBackgroundColor( color );
	}

	/**
	 * Besides setting the width, passes the Paint to the view again and records the width so the
	 * next dialog opens on it.
	 */
	public void changeStrokeWidth( int strokeWidth ) {
		mPaint.setStrokeWidth( strokeWidth );
		mDrawingView.setPaint( mPaint );
		miStrokeWidth = strokeWidth;
	}

	public void onStrokeWidthSelected(int strokeWidth) {
		changeStrokeWidth(strokeWidth);
	}

	/**
	 * Attaches an empty arguments Bundle; the canvas item must still be supplied through
	 * setPageCanvasItem.
	 */
	public static DrawingBookActivity newInstance() {
		DrawingBookActivity f = new DrawingBookActivity();

		Bundle b = new Bundle();
		f.setArguments(b);

		return f;
	}

	@Override
	public void colorChanged(int color) {
		changeColor(color);
	}

    public void setPageCanvasItem(PageCanvasItem pageCanvasItem) {
        this.pageCanvasItem = pageCanvasItem;
    }
}
