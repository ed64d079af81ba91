/*
 * Stand-in for appcompat v7's internal TintImageView (the action bar's tinted overflow button):
 * a plain ImageView.
 */
package android.support.v7.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView.
 */
public class TintImageView extends ImageView {

	/**
	 * No tinting, unlike appcompat's TintImageView.
	 */
	public TintImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
