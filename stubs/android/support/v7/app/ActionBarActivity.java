/*
 * Stand-in for appcompat v7's ActionBarActivity: a thin layer over support-v4's FragmentActivity
 * whose support action bar wraps the platform action bar of the activity's window (the served
 * appcompat is an AAR whose resources Maven can't build here).
 */
package android.support.v7.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import java.lang.reflect.Method;

/**
 * FragmentActivity with getSupportActionBar.
 */
public class ActionBarActivity extends FragmentActivity {

	private ActionBar supportActionBar;

	/**
	 * appcompat draws its own action bar, which a platform FEATURE_NO_TITLE request doesn't remove.
	 * Here the platform bar stands in for it, so the request is undone before the window is built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window window = getWindow();
		if (window.hasFeature(Window.FEATURE_NO_TITLE)) {
			try {
				Method removeFeature = Window.class.getDeclaredMethod("removeFeature", int.class);
				removeFeature.setAccessible(true);
				removeFeature.invoke(window, Window.FEATURE_NO_TITLE);
				window.requestFeature(Window.FEATURE_ACTION_BAR);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Null only when the theme gives the window no action bar.
	 */
	public ActionBar getSupportActionBar() {
		if (supportActionBar == null) {
			android.app.ActionBar platformActionBar = getActionBar();
			if (platformActionBar != null) {
				supportActionBar = new ActionBar(platformActionBar);
			}
		}
		return supportActionBar;
	}

}
