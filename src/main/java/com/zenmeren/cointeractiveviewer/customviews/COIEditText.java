/*
 * Text field that always applies the app's shared typeface. It uses gray text and hint colors only
 * where the layout sets none of its own. A delegate can also take over the Back key before the
 * input method handles it.
 */
package com.zenmeren.cointeractiveviewer.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zenmeren.cointeractiveviewer.COInteractiveFontManager;
import com.zenmeren.cointeractiveviewer.R;

public class COIEditText extends EditText {
	private Typeface m_tfFont = COInteractiveFontManager.getInstance().getCenturyGothicTypeface();
	private ICOIEditTextOnBackKeyDelegate onBackKeyDelegate;

	public COIEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each flag is true when the layout omits the android textColor or textColorHint
		// attribute. init then applies a default only in that case, so colors set in XML are kept.
		this.init(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor")==null, attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColorHint")==null);
	}

	public COIEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor")==null, attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColorHint")==null);			
	}
	
	public COIEditText(Context context) {
		super(context);
		this.init(true, true);
	}
	
	private void init(boolean definedTextColor, boolean definedHintColor) {
		this.setTypeface(m_tfFont);
		if(definedTextColor)
			this.setTextColor(this.getContext().getResources().getColor(R.color.textGrayColor));
		
		if(definedHintColor)
			this.setHintTextColor(this.getContext().getResources().getColor(R.color.textGrayDarkColor));
	}

	/**
	 * With a delegate set, only the Back key release goes to it, and its return value decides
	 * whether the event is consumed. Other keys, including the Back key press, go through
	 * dispatchKeyEvent. Without a delegate, default handling applies.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if(onBackKeyDelegate == null)
			return super.onKeyPreIme(keyCode, event);
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			return onBackKeyDelegate.onBackKeyPressed();
		}
		return super.dispatchKeyEvent(event);
	}
	
	public void setOnBackKeyDelegate(ICOIEditTextOnBackKeyDelegate onBackKeyDelegate){
		this.onBackKeyDelegate = onBackKeyDelegate;
	}
}
