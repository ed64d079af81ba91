/*
 * Shows the splash layout and, only when the application is a demo, opens the session's main
 * activity after DELAY_START. The splash finishes itself and passes the notification info of its
 * launch intent to the activity it opens.
 */
package com.SelbeNex.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.SelbeNex.app.R;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.activities.splash.BaseSplashActivity;
import com.zenmeren.cointeractiveviewer.utils.LibraryOpenUtils;

/**
 * The app's start screen: shows its splash while BaseSplashActivity routes the LIBRARY, CATALOG
 * and CUSTOM_VIEW launch modes. The LIBRARY_MENU mode, which BaseSplashActivity leaves alone, is
 * routed here to the session's main activity, the libraries menu.
 */
public class SplashActivity extends BaseSplashActivity {

	/**
	 * Milliseconds the demo splash stays on screen before it hands over to the main activity.
	 */
	private static final long DELAY_START = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		final COInteractiveViewerApplication application = COInteractiveViewerApplication.getInstance();
		if (application.isDemoApplication()) {
			// The Handler is made in onCreate, so the runnable runs on the main thread, where
			// starting an activity and finishing this one belong.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(SplashActivity.this, application.getSessionMainActivityClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Finishing here removes the splash from the back stack, so back from the main
					// activity does not return to it.
					finish();
					// The notification data of the intent that launched the splash is copied into
					// the new intent, so the main activity can act on a notification that opened
					// the app.
					LibraryOpenUtils.putNotificationInfoInIntent(getIntent(), intent);
					startActivity(intent);
				}
			}, DELAY_START);
		}
	}

}
