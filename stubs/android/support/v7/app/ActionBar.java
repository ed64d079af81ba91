/*
 * Stand-in for appcompat v7's ActionBar: passes each call to the platform action bar it wraps.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The support action bar of an ActionBarActivity, backed by the platform android.app.ActionBar.
 */
public class ActionBar {

	/**
	 * Every call goes straight to this platform bar; appcompat's ActionBar is an abstract class
	 * with its own implementations behind it.
	 */
	private android.app.ActionBar actionBar;

	ActionBar(android.app.ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void setHomeAsUpIndicator(Drawable indicator) {
		actionBar.setHomeAsUpIndicator(indicator);
	}

	public void setBackgroundDrawable(Drawable d) {
		actionBar.setBackgroundDrawable(d);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setDisplayShowHomeEnabled(boolean showHome) {
		actionBar.setDisplayShowHomeEnabled(showHome);
	}

	public void setDisplayShowCustomEnabled(boolean showCustom) {
		actionBar.setDisplayShowCustomEnabled(showCustom);
	}

	public void setIcon(Drawable icon) {
		actionBar.setIcon(icon);
	}

	public void setTitle(CharSequence title) {
		actionBar.setTitle(title);
	}

	public void setSubtitle(CharSequence subtitle) {
		actionBar.setSubtitle(subtitle);
	}

	public void setCustomView(View view) {
		actionBar.setCustomView(view);
	}

	public void setCustomView(View view, LayoutParams layoutParams) {
		actionBar.setCustomView(view, layoutParams);
	}

	public void show() {
		actionBar.show();
	}

	public void hide() {
		actionBar.hide();
	}

	public boolean isShowing() {
		return actionBar.isShowing();
	}

	/**
	 * Layout of a custom view in the action bar; the platform's own, so it is passed on as is.
	 */
	public static class LayoutParams extends android.app.ActionBar.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

}
