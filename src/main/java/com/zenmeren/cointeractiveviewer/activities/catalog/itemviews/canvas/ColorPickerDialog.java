package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.canvas;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Grid of colour swatches. Tapping one gives its colour to the listener and closes the dialog. The
 * initial colour is outlined, and added as the first swatch when it is not one of the palette.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int[] PALETTE = {
			Color.BLACK, 0xFF444444, 0xFF888888, 0xFFCCCCCC, Color.WHITE, 0xFF8B4513,
			Color.RED, 0xFFFF8800, Color.YELLOW, 0xFF99CC00, Color.GREEN, 0xFF007F00,
			Color.CYAN, 0xFF0088FF, Color.BLUE, 0xFF000080, 0xFF8800FF, Color.MAGENTA };

	private static final int SWATCHES_PER_ROW = 6;
	private static final int SWATCH_SIZE_DP = 40;
	private static final int SWATCH_MARGIN_DP = 4;

	private OnColorChangedListener listener;
	private int initialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.initialColor = initialColor;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		float density = getContext().getResources().getDisplayMetrics().density;
		int swatchSize = Math.round(SWATCH_SIZE_DP * density);
		int margin = Math.round(SWATCH_MARGIN_DP * density);

		ArrayList<Integer> colors = new ArrayList<Integer>();
		boolean initialInPalette = false;
		for (int color : PALETTE) {
			initialInPalette |= color == initialColor;
		}
		if (!initialInPalette) {
			colors.add(initialColor);
		}
		for (int color : PALETTE) {
			colors.add(color);
		}

		LinearLayout grid = new LinearLayout(getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setPadding(margin, margin, margin, margin);

		LinearLayout row = null;
		for (int i = 0; i < colors.size(); i++) {
			if (i % SWATCHES_PER_ROW == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				grid.addView(row);
			}

			final int color = colors.get(i);
			GradientDrawable swatchDrawable = new GradientDrawable();
			swatchDrawable.setColor(color);
			swatchDrawable.setCornerRadius(margin);
			// Every swatch has an edge so white shows on a white dialog; the initial one a thick one.
			swatchDrawable.setStroke(color == initialColor ? margin : 1, Color.GRAY);

			View swatch = new View(getContext());
			swatch.setBackgroundDrawable(swatchDrawable);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.colorChanged(color);
					}
					dismiss();
				}
			});

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSize, swatchSize);
			params.setMargins(margin, margin, margin, margin);
			row.addView(swatch, params);
		}

		setContentView(grid);
	}

}
