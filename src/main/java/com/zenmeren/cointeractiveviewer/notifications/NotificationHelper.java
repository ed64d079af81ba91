/*
 * Helpers shared by the notification receivers. A fixed list of five extra keys, defined on
 * NotificationsReceiver, lets one intent's notification data be moved to another intent or
 * stripped from it. showNotificationDialog shows the payload as an alert whose single button, for
 * type "u", opens the URL through doOpenURL. doOpenURL starts a view only for non-empty URLs that
 * pass StringUtils.isValidWeb.
 */
package com.zenmeren.cointeractiveviewer.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.util.ArrayList;

public class NotificationHelper {
	
	/**
	 * Moves rather than copies: each present key is read as a string, put on newIntent and removed
	 * from currentIntent, so afterwards currentIntent no longer carries it.
	 */
	public static void copyNotificationExtras(Intent currentIntent, Intent newIntent){
		ArrayList<String> extraNotificationNames = NotificationHelper.getExtraNotificationNames();
		
		LogUtils.d("In copyNotificationExtras");
		
		for(String extraName: extraNotificationNames){
			if(currentIntent.hasExtra(extraName)){
				LogUtils.d("Copying "+extraName);
				newIntent.putExtra(extraName, currentIntent.getExtras().getString(extraName));
				currentIntent.removeExtra(extraName);
			}
		}
	}
	
	public static void clearNotificationIntentExtras(Intent currentIntent){
		ArrayList<String> extraNotificationNames = NotificationHelper.getExtraNotificationNames();

		LogUtils.d("In copyNotificationExtras");

		for(String extraName: extraNotificationNames){
			if(currentIntent.hasExtra(extraName)){
				currentIntent.removeExtra(extraName);
			}
		}
	}

	/**
	 * The list is built anew on each call, and its order is the order in which keys are copied or
	 * removed.
	 */
	private static ArrayList<String> getExtraNotificationNames() {
		ArrayList<String> extraNotificationNames = new ArrayList<String>();
		
		extraNotificationNames.add(NotificationsReceiver.EXTRA_NOTIFICATION_MESSAGE);
		extraNotificationNames.add(NotificationsReceiver.EXTRA_NOTIFICATION_TITLE);
		extraNotificationNames.add(NotificationsReceiver.EXTRA_NOTIFICATION_TYPE);
		extraNotificationNames.add(NotificationsReceiver.EXTRA_NOTIFICATION_ISSUE_ID);
		extraNotificationNames.add(NotificationsReceiver.EXTRA_NOTIFICATION_URL);
		
		return extraNotificationNames;
	}
	
	public static void showNotificationDialog(final Activity activity, final String type, String message, final String id, final String title, final String url){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(title)
		.setMessage(message)
		.setNeutralButton(I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// type must be non-null here; the receivers pass "" for a missing "tp". Only type
				// "u" with a non-empty URL opens a link, and any other type just closes the
				// dialog.
				if(type.equals("u") && !StringUtils.isEmpty(url)){
					doOpenURL(activity, url);
				}
			}
		});
		dialog.show();
	}
	
	public static void doOpenURL(Activity activity, String url){
		try{
			if(StringUtils.isEmpty(url)){
				return;
			}
			// URLs that fail isValidWeb are ignored silently; a failure to start the view, such as
			// no app handling it, is caught and printed.
			if(StringUtils.isValidWeb(url)){
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(myIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
