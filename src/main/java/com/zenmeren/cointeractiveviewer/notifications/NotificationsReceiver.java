/*
 * Entry point for incoming push broadcasts. onReceive checks whether the app is in the foreground,
 * has a current activity and has an interactive screen; if all three hold, it re-sends the same
 * intent locally so an in-app receiver can show a dialog, and otherwise it posts a status-bar
 * notification. createStatusNotification parses the JSON in the "com.parse.Data" extra and copies
 * its message, title, type and either issue id or URL into extras of an intent for the app's start
 * activity. setUpNotificationIntents wraps that intent in a PendingIntent and posts the
 * notification, creating the "push" channel on newer systems.
 */
package com.zenmeren.cointeractiveviewer.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.util.Date;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class NotificationsReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		
		boolean isScreenOn;
		
		// isInteractive is used from API 20, with isScreenOn used on older systems.
		if (Build.VERSION.SDK_INT >= 20) {
			isScreenOn = pm.isInteractive();
		} else {
			isScreenOn = pm.isScreenOn();
		}  
		
		// Show a dialog only if the application is in foreground, has a running activity and the screen is on
		if(COInteractiveViewerApplication.getInstance().isApplicationInForeground() && isScreenOn && COInteractiveViewerApplication.getInstance().getCurrentActivity() != null){
			LogUtils.d("showNotificationDialog");
			showNotificationDialog(context, intent);
		}else if(COInteractiveViewerApplication.getInstance().isApplicationInForeground() && !isScreenOn){
			LogUtils.d("sendBroadcastNotification from statusNotification");
			createStatusNotification(context, intent);
		}
		else{
			LogUtils.d("createStatusNotification");
			createStatusNotification(context, intent);
		}
	}
		
	
	/**
	 * Forwards the unchanged intent, with its "com.parse.Data" payload, through
	 * LocalBroadcastManager, so only receivers registered inside this app get it.
	 */
	public void showNotificationDialog(Context context, Intent intent){
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Intent extra keys used on the start-activity intent; NotificationHelper moves or clears
	 * exactly these five.
	 */
	public static final String EXTRA_NOTIFICATION_MESSAGE = "EXTRA_NOTIFICATION_MESSAGE";
	public static final String EXTRA_NOTIFICATION_TITLE = "EXTRA_NOTIFICATION_TITLE";
	public static final String EXTRA_NOTIFICATION_TYPE = "EXTRA_NOTIFICATION_TYPE";
	public static final String EXTRA_NOTIFICATION_ISSUE_ID = "EXTRA_NOTIFICATION_ISSUE_ID";
	public static final String EXTRA_NOTIFICATION_URL = "EXTRA_NOTIFICATION_URL";
	
	@SuppressWarnings({ "deprecation", "rawtypes" })
	public void createStatusNotification(Context context, Intent intent){
		// Nothing is posted when the intent or its extras are null, when the JSON is missing or
		// unparsable (caught below), or when the payload has no "aps" object.
		if(intent != null && intent.getExtras() != null){
			
			try {
				PendingIntent contentIntent;
				JSONObject jsonIntent = new JSONObject(intent.getExtras().getString("com.parse.Data"));
				final String type = jsonIntent.has("tp")? StringUtils.getStringNullSafe(jsonIntent.getString("tp")): ""; //Type of the action
				final String id = jsonIntent.has("id")? StringUtils.getStringNullSafe(jsonIntent.getString("id")): "";
				final String title = jsonIntent.has("t")? StringUtils.getStringNullSafe(jsonIntent.getString("t")): "";
				final String url = jsonIntent.has("url")? StringUtils.getStringNullSafe(jsonIntent.getString("url")): "";
				String message;
				
				if(jsonIntent.has("aps")){
					JSONObject aps = jsonIntent.getJSONObject("aps");
					// A missing alert leaves the message extra unset, so the notification shows no
					// text.
					message = (aps.has("alert"))? aps.getString("alert"): null;
					
					Class startActivity = COInteractiveViewerApplication.getInstance().getStartActivityClass();
					Intent notificationIntent = new Intent(context, startActivity);
					if(message != null) notificationIntent.putExtra(NotificationsReceiver.EXTRA_NOTIFICATION_MESSAGE, message);
					if(title != null) notificationIntent.putExtra(NotificationsReceiver.EXTRA_NOTIFICATION_TITLE, title);
					
					notificationIntent.putExtra(NotificationsReceiver.EXTRA_NOTIFICATION_TYPE, type);
					
					// Only one target is attached: the issue id for type "is" and the URL for type
					// "u"; other types carry just message, title and type.
					if(type.equals("is")){
						notificationIntent.putExtra(NotificationsReceiver.EXTRA_NOTIFICATION_ISSUE_ID, id);
					}else if(type.equals("u")){
						notificationIntent.putExtra(NotificationsReceiver.EXTRA_NOTIFICATION_URL, url);
					}					
					
					// The null value is replaced inside setUpNotificationIntents, which builds the
					// real PendingIntent.
					contentIntent = null;
					
					setUpNotificationIntents(context, notificationIntent, contentIntent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private void setUpNotificationIntents(Context context, Intent notificationIntent, PendingIntent contentIntent ){
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		
		// If the start activity is already in the task, everything above it is closed instead of
		// another copy being stacked on top.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code is the current time's Date hash, which differs for notifications posted
		// in different milliseconds, so FLAG_UPDATE_CURRENT does not overwrite the extras of an
		// earlier notification's PendingIntent.
		contentIntent = PendingIntent.getActivity(context, new Date().hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		Notification notification = null;

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Notification.Builder notificationBuilder = new Notification.Builder(context)
		.setContentTitle(notificationIntent.getStringExtra(NotificationsReceiver.EXTRA_NOTIFICATION_TITLE))
		.setContentText(notificationIntent.getStringExtra(NotificationsReceiver.EXTRA_NOTIFICATION_MESSAGE))
		.setSmallIcon(R.drawable.icon)
		.setContentIntent(contentIntent)
		.setSound(soundUri)
		.setAutoCancel(true);
		// From API 26 a notification is shown only in a channel
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating the channel on every call is allowed, and an existing "push" channel keeps
			// its settings.
			manager.createNotificationChannel(new NotificationChannel("push", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			notificationBuilder.setChannelId("push");
		}
		
		// getNotification is the deprecated name for build().
		notification = notificationBuilder.getNotification();
		// Each post uses a time-based id, so new notifications appear alongside earlier ones
		// instead of replacing them.
		manager.notify(new Date().hashCode(), notification);
	}
}
