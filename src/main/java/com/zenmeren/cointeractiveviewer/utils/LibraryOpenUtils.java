/*
 * Turns a LibraryCatalog into an Android Intent and starts it from an activity. openCatalog is the
 * entry point. For PDF catalogs of single-issue apps, it first asks CDSManager whether the app is
 * available and opens only on the available callback, with UI work posted back through a Handler;
 * all other catalogs open at once. doOpenCatalog can finish the calling activity, then launches
 * the intent that getOpenCatalogIntent builds for the catalog's type. When a notification intent
 * is passed in and notifications are enabled, its extras are copied into the new intent and an
 * opening time is saved on the Parse installation.
 */
package com.zenmeren.cointeractiveviewer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.browser.BrowserActivity;
import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogViewerActivity;
import com.zenmeren.cointeractiveviewer.activities.video.VideoActivity;
import com.zenmeren.cointeractiveviewer.cds.CDSManager;
import com.zenmeren.cointeractiveviewer.model.library.CatalogType;
import com.zenmeren.cointeractiveviewer.model.library.CatalogWebType;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.notifications.NotificationHelper;
import com.zenmeren.cointeractiveviewer.webservice.checkavailability.ICOICheckAvailabilityListener;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.FileUtils;
import com.parse.ParseInstallation;

import java.io.File;
import java.util.Date;

public class LibraryOpenUtils {
	
	/**
	 * Open Catalog (checking first the app availability for PDFs of single issue apps)
	 */
	public static void openCatalog(Activity context, LibraryCatalog catalog, boolean finishParent, Intent notificationBaseIntent) {
		// Only this combination waits on a network availability check; every other catalog type
		// opens synchronously.
		if (catalog.getCatalogType().equals(CatalogType.PDF) && catalog.getLibrary().isSingleIssueApp()){
			
			// Comprobamos la disponibilidad de la aplicacion
			Handler handler = new Handler();		
			
			// The Handler is created on the calling thread's Looper, so openCatalog must run on a
			// thread that has one, normally the UI thread. The callbacks post their dialogs and
			// launches back to it.
			LibraryOpenUtils.checkPDFAvailability(handler, context, catalog, finishParent, notificationBaseIntent);
			                                                 
			// Returning here means the catalog opens later, and only if the availability callback
			// reports the app as available.
			return;
		}

		doOpenCatalog(context, catalog, finishParent, notificationBaseIntent);
	}

	
	private static void doOpenCatalog(Activity context, LibraryCatalog catalog, boolean finishParent, Intent notificationBaseIntent) {
		// When requested, the parent activity is finished before the intent starts; the launch
		// still goes through this same activity.
		if (finishParent) {
			context.finish();
		}
		
		Intent intent = LibraryOpenUtils.getOpenCatalogIntent(context, catalog, notificationBaseIntent);
		// getOpenCatalogIntent returns null for folders and for types it does not handle, and in
		// that case nothing is launched.
		if(intent != null) {
			// The caller can spot this launch in onActivityResult by request code 1030.
			context.startActivityForResult(intent, 1030);
		}
	}		
			
	public static Intent getOpenCatalogIntent(Context context, LibraryCatalog catalog, Intent notificationBaseIntent) {
		Intent intent = null;
		Intent startViewerIntent = new Intent(context, CatalogViewerActivity.class);
		startViewerIntent.putExtra("EXTRA_LIBRARY_LOAD_INFO", catalog.getLibrary().getLibraryLoadInfo());
		startViewerIntent.putExtra("EXTRA_LIBRARY_CATALOG_ID", catalog.getCatalogId());
		
		//Create Intent depending on type ...
		if(catalog.getCatalogType().equals(CatalogType.INTERACTIVE) || catalog.getCatalogType().equals(CatalogType.INTERACTIVE_PACKAGE)){
			//Interactive catalog -> Intent for CatalogViewerActivity
			intent = new Intent(context, CatalogViewerActivity.class);			
			//Library Load Info
			intent.putExtra("EXTRA_LIBRARY_LOAD_INFO", catalog.getLibrary().getLibraryLoadInfo());
			//Catalog ID
			intent.putExtra("EXTRA_LIBRARY_CATALOG_ID", catalog.getCatalogId());
			// Notificaciones Parse
			if (notificationBaseIntent != null) {
				// Notification extras are added only when the caller passed a notification intent;
				// the same applies in every branch below.
				LibraryOpenUtils.putNotificationInfoInIntent(notificationBaseIntent, intent);
			}
		}
		else if(catalog.getCatalogType().equals(CatalogType.PDF)){
			//PDF file
			File pdfFile = catalog.getLocalFile();
			//Intent de la aplicacion para el PDF o, si no hay, el intent GENERICO
			COInteractiveViewerApplication coApplication = COInteractiveViewerApplication.getInstance();
			// When the application gives its own PDF intent, that intent is returned as it is,
			// with no flags or notification extras added here.
			intent = coApplication.getPDFIntentForFile(pdfFile);
			if(intent == null) {
				// Fallback is a generic view intent with the PDF MIME type, so any installed PDF
				// viewer can handle it.
				intent = new Intent(Intent.ACTION_VIEW);
			    intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    // Notificaciones Parse
			    if (notificationBaseIntent != null) {
			    	LibraryOpenUtils.putNotificationInfoInIntent(notificationBaseIntent, intent);
			    }
			}
		}
		else if(catalog.getCatalogType().equals(CatalogType.FOLDER) || catalog.getCatalogType().equals(CatalogType.INTELLIGENT_FOLDER)){
			//Folders: no intent
			
		}
		else if(catalog.getCatalogType().equals(CatalogType.OTHER)){
			//Get file to show
			File fileToOpen = catalog.getLocalFile();
		    //Calculamos el mimetype
		    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(fileToOpen));
		    //Intent
		    intent = new Intent(Intent.ACTION_VIEW);
		    // The MIME type is looked up from the file extension. For an unknown extension,
		    // getMimeTypeFromExtension returns null and the intent carries only the file URI.
		    intent.setDataAndType(Uri.fromFile(fileToOpen), mimeType);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    // Notificaciones Parse
		    if (notificationBaseIntent != null) {
		    	LibraryOpenUtils.putNotificationInfoInIntent(notificationBaseIntent, intent);
		    }
		}
		else if(catalog.getCatalogType().equals(CatalogType.WEB)){
			// URL mode takes priority over the web type: the remote URL opens in BrowserActivity
			// with the catalog's display options.
			if(catalog.isUrlMode()){
				//Creo el intent pasandole url para el browse
				intent = new Intent(context, BrowserActivity.class);
				intent.putExtra("EXTRA_URL", catalog.getUrl());
				intent.putExtra("EXTRA_SHOW_NAVIGATION_BAR", catalog.isShowNavigationBar());
				intent.putExtra("EXTRA_SHOW_ANDROID_ZOOM_CONTROLS", catalog.isShowAndroidZoomControls());
				intent.putExtra("EXTRA_TITLE", catalog.getTitle());
				intent.putExtra("EXTRA_SHARE_SCREENSHOT", catalog.isEnableShare());
				intent.putExtra("EXTRA_SHOW_TITLE", catalog.isShowTitle());
				//Library Load Info
				intent.putExtra("EXTRA_LIBRARY_LOAD_INFO", catalog.getLibrary().getLibraryLoadInfo());
			    // Notificaciones Parse
			    if (notificationBaseIntent != null) {
			    	LibraryOpenUtils.putNotificationInfoInIntent(notificationBaseIntent, intent);
			    }
			}
			else if(catalog.getCatalogWebType().equals(CatalogWebType.HTML) || catalog.getCatalogWebType().equals(CatalogWebType.GOOGLE_MAPS)){
				//HTML -> Browser
				File indexFile = new File(catalog.getLocalFile(), "index.html");
				//Creo el intent pasandole el fichero
				intent = new Intent(context, BrowserActivity.class);
				//Uri
				intent.putExtra("EXTRA_URL", Uri.fromFile(indexFile).toString());
				// For HTML and GOOGLE_MAPS, the catalog's local file is treated as a folder, and
				// its index.html is passed to BrowserActivity as a file URI.
				intent.putExtra("EXTRA_SHOW_NAVIGATION_BAR", catalog.isShowNavigationBar());
				intent.putExtra("EXTRA_SHOW_ANDROID_ZOOM_CONTROLS", catalog.isShowAndroidZoomControls());
				intent.putExtra("EXTRA_TITLE", catalog.getTitle());
				intent.putExtra("EXTRA_SHARE_SCREENSHOT", catalog.isEnableShare());
				intent.putExtra("EXTRA_SHOW_TITLE", catalog.isShowTitle());
				//Library Load Info
				intent.putExtra("EXTRA_LIBRARY_LOAD_INFO", catalog.getLibrary().getLibraryLoadInfo());
				//Google Maps?
				intent.putExtra("EXTRA_SHOW_ANDROID_ZOOM_CONTROLS", catalog.getCatalogWebType().equals(CatalogWebType.GOOGLE_MAPS));
			    // Notificaciones Parse
			    if (notificationBaseIntent != null) {
			    	LibraryOpenUtils.putNotificationInfoInIntent(notificationBaseIntent, intent);
			    }
			}
			else if(catalog.getCatalogWebType().equals(CatalogWebType.WEBZIP)){
				//WEBZIP -> Browser
				File indexFile = new File(catalog.getLocalFile(), "index.html");
				//Creo el intent pasandole el fichero
				intent = new Intent(context, BrowserActivity.class);
				//Uri
				intent.putExtra("EXTRA_URL", Uri.fromFile(indexFile).toString());
				// WEBZIP also opens the index.html inside the catalog's local folder in
				// BrowserActivity.
				intent.putExtra("EXTRA_SHOW_NAVIGATION_BAR", catalog.isShowNavigationBar());
				intent.putExtra("EXTRA_SHOW_ANDROID_ZOOM_CONTROLS", catalog.isShowAndroidZoomControls());
				intent.putExtra("EXTRA_TITLE", catalog.getTitle());
				intent.putExtra("EXTRA_SHARE_SCREENSHOT", catalog.isEnableShare());
				intent.putExtra("EXTRA_SHOW_TITLE", catalog.isShowTitle());
				//Library Load Info
				intent.putExtra("EXTRA_LIBRARY_LOAD_INFO", catalog.getLibrary().getLibraryLoadInfo());
			    // Notificaciones Parse
			    if (notificationBaseIntent != null) {
			    	LibraryOpenUtils.putNotificationInfoInIntent(notificationBaseIntent, intent);
			    }
			}
			else{
				//Get file to show
				File fileToOpen = catalog.getLocalFile();
			    //Calculamos el mimetype
			    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(fileToOpen));
			    //Intent
			    intent = new Intent(Intent.ACTION_VIEW);
			    // Other web types fall back to a generic view intent based on the file extension,
			    // the same as OTHER catalogs.
			    intent.setDataAndType(Uri.fromFile(fileToOpen), mimeType);
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    // Notificaciones Parse
			    if (notificationBaseIntent != null) {
			    	LibraryOpenUtils.putNotificationInfoInIntent(notificationBaseIntent, intent);
			    }
			}
		}
		else if(catalog.getCatalogType().equals(CatalogType.VIDEO)){
			// A video in URL mode opens in BrowserActivity with the title hidden; no other display
			// options are passed.
			if(catalog.isUrlMode()){
				//Creo el intent pasandole url para el browse
				intent = new Intent(context, BrowserActivity.class);
				intent.putExtra("EXTRA_URL", catalog.getUrl());
				intent.putExtra("EXTRA_SHOW_TITLE", false);
				//Library Load Info
				intent.putExtra("EXTRA_LIBRARY_LOAD_INFO", catalog.getLibrary().getLibraryLoadInfo());
			    // Notificaciones Parse
			    if (notificationBaseIntent != null) {
			    	LibraryOpenUtils.putNotificationInfoInIntent(notificationBaseIntent, intent);
			    }
			}
			else{
				//Get video file to play
				File videoFileToPlay = catalog.getLocalFile();
				// A local video plays in VideoActivity from a file URI, with the title and share
				// options taken from the catalog.
				intent = new Intent(context, VideoActivity.class);
				intent.putExtra("EXTRA_VIDEO_URI", Uri.fromFile(videoFileToPlay));
				intent.putExtra("EXTRA_VIDEO_TITLE", catalog.getTitle());
				intent.putExtra("EXTRA_SHOW_TITLE", catalog.isShowTitle());
				intent.putExtra("EXTRA_SHARE_SCREENSHOT", catalog.isEnableShare());
				//Library Load Info
				intent.putExtra("EXTRA_LIBRARY_LOAD_INFO", catalog.getLibrary().getLibraryLoadInfo());
				//Color Fondo
				if(catalog.getBackgroundColor() != null) {
					// The background color extra is put only when the catalog has one, as an int,
					// so VideoActivity can check whether it is present.
					intent.putExtra("EXTRA_BACKGROUND_COLOR", catalog.getBackgroundColor().intValue());
				}
			    // Notificaciones Parse
			    if (notificationBaseIntent != null) {
			    	LibraryOpenUtils.putNotificationInfoInIntent(notificationBaseIntent, intent);
			    }
			}			
		}
		
		// Null for FOLDER, INTELLIGENT_FOLDER and any type not matched above.
		return intent;
	}
	
	/**
	 * The three callbacks each post their work to handler, so dialogs and the catalog launch run
	 * on the handler's thread. The two blocked cases show a dialog whose OK finishes the activity;
	 * the available case opens the catalog.
	 */
	public static void checkPDFAvailability(final Handler handler, final Activity activity, final LibraryCatalog catalog, final boolean finishParent, final Intent notificationBaseIntent) {
		LibraryLoadInfo libraryLoadInfo = catalog.getLibrary().getLibraryLoadInfo();
	    //Manager CDS
	    CDSManager cdsManager = new CDSManager(activity);
		cdsManager.checkAppAvailability(libraryLoadInfo, new ICOICheckAvailabilityListener() {
			
			@Override
			public void applicationCompletelyBlocked(final String userMessage) {
				handler.post(new Runnable() {					
					@Override
					public void run() {
				        // A message from the check is shown as given; when it is null, the
				        // translated blocked-application text is used.
				        LibraryOpenUtils.showErrorMessage(activity, userMessage != null ? userMessage : I18nUtils.getTranslatedResource(R.string.TR_APPLICATION_BLOCKED), new DialogInterface.OnClickListener() {				
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();								
							}
				        });
					}
				});				
			}
			
			@Override
			public void applicationUpdatesBlocked(final String userMessage) {
				handler.post(new Runnable() {					
					@Override
					public void run() {
						// Blocked updates get the same handling as a fully blocked app: an error
						// dialog, then the activity finishes.
						LibraryOpenUtils.showErrorMessage(activity, userMessage != null ? userMessage : I18nUtils.getTranslatedResource(R.string.TR_APPLICATION_BLOCKED), new DialogInterface.OnClickListener() {				
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();								
							}
				        });
					}
				});
			}
			
			@Override
			public void applicationAvailableWithLimitPublications(Integer countBlockedPublications) {
				// Abrimos el catalogo
				handler.post(new Runnable() {					
					@Override
					public void run() {
						// countBlockedPublications is not used; any available result opens the
						// catalog.
						LibraryOpenUtils.doOpenCatalog(activity, catalog, finishParent, notificationBaseIntent);
					}
				});				
			}
		});
	}
	
	protected static void showErrorMessage(Activity activity, String msgError, DialogInterface.OnClickListener closeAction){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(I18nUtils.getTranslatedResource(R.string.TR_ERROR));
		alertDialog.setMessage(msgError);
		// The dialog cannot be cancelled, so the only way out is the OK button, and that always
		// runs closeAction.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_OK), closeAction);
		alertDialog.show();
	}

	/**
	 * Copia al nuevo "Intent" las propiedades de la notificación si las notificaciones están activadas
	 */
	public static void putNotificationInfoInIntent(Intent notificationIntent, Intent contextNotificationIntent) {
		// When notifications are disabled, nothing is recorded and no extras are copied.
		if (COInteractiveViewerApplication.getInstance().areEnabledNotifications()) {
			// Parse
			ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
			// getCurrentInstallation is checked for null. saveEventually queues the timestamp to
			// be saved when Parse can reach the network, without blocking this call.
			if (parseInstallation != null) {
				parseInstallation.put("TIMESTAMP_APERTURA_APLICACION", new Date());
				parseInstallation.saveEventually();
			}
			// Extras go from notificationIntent, the first argument, into
			// contextNotificationIntent, the intent being launched.
			NotificationHelper.copyNotificationExtras(notificationIntent, contextNotificationIntent);
		}
	}

	
}
