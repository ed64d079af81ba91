/*
 * Modal picker for a stroke width. The constructor only stores the starting width, colour and
 * listener. onCreate inflates the layout, seeds the value label, the sample view and the SeekBar
 * with that width, then listens to the SeekBar. Each user drag stores the new progress as the
 * current width and posts a refresh of the label and sample. Pressing accept hands the current
 * width to the listener and closes the dialog; the listener is called from nowhere else.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.canvas;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.commons.i18n.I18nUtils;

public class DrawStrokeWithDialog extends Dialog {

	private Context mContext;
	private IOnStrokeWidthSelected mStrokeListListener;


	private int miCurrentWidthValue;
	private Button mAceptarBtn;
	private int mColor;
	private WidthStrokeSampleView sampleView;

	private TextView mtvValue;
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that builds the
	 * dialog.
	 */
	private Handler  mHandler = new Handler();


	public DrawStrokeWithDialog(Context context, int strokeWidth, int color, IOnStrokeWidthSelected listener) {
		super(context, R.style.AlertDialogTheme);
		this.mContext = context;
		this.miCurrentWidthValue = strokeWidth;
		this.mColor = color;
		this.mStrokeListListener = listener;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.draw_stroke_width_dialog);

		TextView tvTitle = (TextView) findViewById(R.id.dswd_title);
		tvTitle.setText(I18nUtils.getTranslatedResource(R.string.TR_SELECCIONA_GROSOR_DEL_TRAZO));

		mtvValue = (TextView) findViewById(R.id.dswd_value);
		mtvValue.setText(String.valueOf(miCurrentWidthValue));

		mAceptarBtn = (Button) findViewById(R.id.dswd_accept_btn);
		mAceptarBtn.setText(I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
		mAceptarBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null listener is allowed; the dialog then just closes.
				if (mStrokeListListener != null) {
					mStrokeListListener.onStrokeWidthSelected(miCurrentWidthValue);
				}
				DrawStrokeWithDialog.this.dismiss();
			}
		});

		sampleView = (WidthStrokeSampleView) findViewById(R.id.dswd_sample);
		sampleView.setPaintColor(mColor);
		sampleView.updateStrokeWidth(miCurrentWidthValue);

		SeekBar progressBar = (SeekBar) findViewById( R.id.dswd_progressbar );
		// Set before the change listener is attached, so seeding the bar does not reach
		// onProgressChanged.
		progressBar.setProgress(miCurrentWidthValue);

		SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener( ) {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user change the width; progress set in code is ignored.
				// Example: dragging to 12 stores 12, the posted runnable shows "12" and a 12-wide
				// sample, and accept then reports 12.
				if ( fromUser ) {

					DrawStrokeWithDialog.this.miCurrentWidthValue = progress ;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mtvValue.setText(String.valueOf( miCurrentWidthValue ));
							sampleView.updateStrokeWidth( miCurrentWidthValue ) ;
						}
					});
				}
			}
		};

		progressBar.setOnSeekBarChangeListener( seekBarListener );
	}


}
