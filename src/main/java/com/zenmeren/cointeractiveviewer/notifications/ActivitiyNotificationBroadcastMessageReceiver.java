/*
 * Shows an in-app alert for a push payload while an activity is open, and separately manages one
 * progress dialog. onReceive reads the JSON text in the "com.parse.Data" extra and takes its type,
 * id, title and URL fields, with missing ones becoming empty strings. Only when an "aps" object is
 * present does it post a call to NotificationHelper.showNotificationDialog to the supplied
 * Handler.
 */
package com.zenmeren.cointeractiveviewer.notifications;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;

import org.json.JSONObject;

public class ActivitiyNotificationBroadcastMessageReceiver extends BroadcastReceiver{
	
	/**
	 * The Activity the alert is shown on; the Handler runs the dialog code on its own thread
	 * rather than inside onReceive.
	 */
	private Activity activity;
	/**
	 * At most one progress dialog is tracked, because showing a new one dismisses the previous one
	 * first.
	 */
	private ProgressDialog currentDialog;
	private Handler handler;

	public ActivitiyNotificationBroadcastMessageReceiver(Activity activity, Handler handler){
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			LogUtils.d("ActivityNotificationBroadcastMessageReceiver - onReceive");
			JSONObject jsonIntent = new JSONObject(intent.getExtras().getString("com.parse.Data"));
			final String type = jsonIntent.has("tp")? StringUtils.getStringNullSafe(jsonIntent.getString("tp")): "";
			final String id = jsonIntent.has("id")? StringUtils.getStringNullSafe(jsonIntent.getString("id")): "";
			final String title = jsonIntent.has("t")? StringUtils.getStringNullSafe(jsonIntent.getString("t")): "";
			final String url = jsonIntent.has("url")? jsonIntent.getString("url"): "";
			
			if(jsonIntent.has("aps")){
				JSONObject aps = jsonIntent.getJSONObject("aps");
				final String message = aps.has("alert")? StringUtils.getStringNullSafe(aps.getString("alert")): "";
				if(intent != null)
					
					handler.post(new Runnable() {
						public void run() {
							NotificationHelper.showNotificationDialog(activity, type, message, id, title, url);	
						}
					});
			}
		} catch (Exception e) {
			// Any failure, such as a missing extra or bad JSON, is printed and the broadcast is
			// dropped with no dialog.
			e.printStackTrace();
		}
	}
	
	public void showProgressDialog(String message, Activity activity){
		showProgressDialog(message, activity, true);
	}
	
	protected void showProgressDialog(String message, Activity activity, boolean cancelable){
		if(currentDialog != null){
		  hideProgressDialog();
		}
		// Shows an indeterminate dialog with an empty title; cancelable defaults to true through
		// the two-argument overload.
		currentDialog = ProgressDialog.show(activity, "", message, true);
		currentDialog.setCancelable(cancelable);
	}

	public void hideProgressDialog() {
		if(currentDialog != null){
			// Dismiss errors are ignored so the field is always cleared.
			try{
				currentDialog.dismiss();
			} catch (Exception e){}
			currentDialog = null;
		}
	}
}
