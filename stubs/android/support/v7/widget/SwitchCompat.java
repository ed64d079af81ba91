/*
 * Stand-in for appcompat v7's SwitchCompat: the platform Switch under the support name, so layouts
 * and code that name SwitchCompat get a working on/off CompoundButton.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A platform Switch.
 */
public class SwitchCompat extends Switch {

	/**
	 * No Context-only constructor, unlike appcompat's SwitchCompat.
	 */
	public SwitchCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
