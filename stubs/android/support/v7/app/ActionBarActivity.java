/*
 * Stand-in for appcompat v7's ActionBarActivity: a thin layer over support-v4's FragmentActivity
 * whose support action bar wraps the platform action bar of the activity's window (the served
 * appcompat is an AAR whose resources Maven can't build here).
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * FragmentActivity with getSupportActionBar.
 */
public class ActionBarActivity extends FragmentActivity {

	private ActionBar supportActionBar;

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
