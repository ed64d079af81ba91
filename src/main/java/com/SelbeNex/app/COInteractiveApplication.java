/*
 * Hands the viewer base application SplashActivity as its start activity class and this app's
 * drawable for the single-issue download icon.
 */
package com.SelbeNex.app;

import com.SelbeNex.app.activities.SplashActivity;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;

public class COInteractiveApplication extends COInteractiveViewerApplication {
	
	@Override
	public Class getStartActivityClass() {
		return SplashActivity.class;
	}
	
	@Override
	public int getSingleIssueAppDownloadIcon() {
		return R.drawable.single_issue_app_icon;
	}

}
