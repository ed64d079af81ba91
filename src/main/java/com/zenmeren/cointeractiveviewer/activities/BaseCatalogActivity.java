/*
 * Abstract activity that checks for a newer library version and downloads a catalog through
 * LibraryCatalogDownloaderService, showing the service's progress in an on-screen panel.
 * checkUpdates builds the update manager once and starts a check on every call. The manager's
 * callbacks are posted to handler, and each one either swaps in the new library and calls
 * customizeUIWithLibraryInfo, or starts the download. A download either asks the user to update
 * the app or creates the broadcast receiver, registers it, and binds and starts the service. The
 * receiver unregisters itself on finish or stop. configureProgressDialog and the progress methods
 * dereference progressBar, txtSize and downloadContainer, so the subclass must set them first.
 */
package com.zenmeren.cointeractiveviewer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.catalog.updater.ISingleAppCatalogUpdateManager;
import com.zenmeren.cointeractiveviewer.activities.catalog.updater.SingleAppCatalogUpdateManager;
import com.zenmeren.cointeractiveviewer.downloader.catalog.LibraryCatalogDownloaderService;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.SizeUtils;

@SuppressLint("NewApi")
public abstract class BaseCatalogActivity extends ActionBarBaseActivity {
	/**
	 * Replaced when a newer version is found; download and connection code always uses the first
	 * entry of its direct valid catalogs.
	 */
	protected Library library;
	protected LibraryCatalog libraryCatalog;
	/**
	 * Created with the activity, so posted runnables run on the thread that constructed it;
	 * callback and broadcast work that touches fields or views goes through it.
	 */
	protected Handler handler = new Handler();
	/**
	 * Created lazily by checkUpdates and reused afterwards.
	 */
	protected SingleAppCatalogUpdateManager appCatalogUpdateManager;
	/**
	 * Replaced each time a download starts; the receiver uses it to clear the service
	 * notification.
	 */
	protected CatalogDownloadServiceConnection serviceConnection;
	/**
	 * Rebuilt by configureDownloadCatalogBroadcastReceiver before each registration.
	 */
	protected BroadcastReceiver libraryCatalogDownloaderServiceBroadcastReceiver;
	protected TextView txtSize;
	protected ProgressBar progressBar;
	protected ViewGroup downloadContainer;
	
	/**
	 * The first call needs libraryCatalog to be non-null, because the manager is built with its
	 * catalog id; later calls reuse the manager and only start a new check.
	 */
	protected void checkUpdates() {
		if(appCatalogUpdateManager == null) {
			final Activity activity = this;
			appCatalogUpdateManager = new SingleAppCatalogUpdateManager(library,libraryCatalog.getCatalogId(), new ISingleAppCatalogUpdateManager(){
				
				@Override
				public void newLibraryVersionFound(final Library aLibrary) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
                            // The catalog's library is updated before the field is replaced, so
                            // customizeUIWithLibraryInfo sees both updated.
                            if(libraryCatalog != null) {
                                libraryCatalog.setLibrary(aLibrary);
                            }
							library = aLibrary;
							customizeUIWithLibraryInfo();
						}
					});
				}
				
				@Override
				public void startCatalogDownload() {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// The download always targets the first direct valid catalog of the
							// current library.
							final LibraryCatalog aCatalog = library.getDirectValidCatalogs().get(0);
							// When the catalog needs a newer app, the dialog either opens the
							// library's install URL in a browser or, on Cancel, does nothing; the
							// return means no download starts in that case.
							if(aCatalog.updateAppNeeded()) {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle(I18nUtils.getTranslatedResource(R.string.TR_AVISO));
								builder.setMessage(I18nUtils.getTranslatedResource(R.string.TR_COI_APP_UPDATE_NEEDED_ISSUE_DOWNLOAD));
								builder.setNegativeButton(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR), null);
								builder.setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_COI_ACTUALIZAR_APP), new DialogInterface.OnClickListener(){

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aCatalog.getLibrary().getInstallUrlAppVersion()));
										startActivity(browserIntent);
									}
								});								
								builder.show();
								return;
							}
							// The receiver must be built first, because registration passes the
							// field as it is at that moment.
							configureDownloadCatalogBroadcastReceiver();
							registerDownloadBroadcastReceiver();
						
							Intent intent = new Intent(activity, LibraryCatalogDownloaderService.class);
							intent.putExtra("EXTRA_LIBRARY_LOAD_INFO", aCatalog.getLibrary().getLibraryLoadInfo());
							intent.putExtra("EXTRA_CATALOG_ID", aCatalog.getCatalogId());
							// Binding gives access to the service's stop and notification methods;
							// startService keeps the service running independently of the binding.
							serviceConnection = new CatalogDownloadServiceConnection();
							bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
							startService(intent);
						}
					});
				}
			}, this, handler);
		}
		appCatalogUpdateManager.startCheck();
	}
	
	/**
	 * Holds the bound service so the activity can stop the download or clear its notification;
	 * both act on the library's first direct valid catalog.
	 */
	class CatalogDownloadServiceConnection implements ServiceConnection {

		private LibraryCatalogDownloaderService _mService;
		private boolean _mBound;
		@Override
		public void onServiceConnected(ComponentName className,IBinder service) {
			// The cast works only with the service's local binder, so the service must run in this
			// process.
			LibraryCatalogDownloaderService.LocalBinder binder = (LibraryCatalogDownloaderService.LocalBinder) service;
            _mService = binder.getService();
            _mBound = true;
		}
		
		public void removeNotification() {
			if(_mService != null) {
				_mService.removeNotificationForCatalog(library.getDirectValidCatalogs().get(0));
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			_mBound = false;
		}
		
		/**
		 * Unbinds only after a connection has been reported; any exception from unbindService is
		 * swallowed.
		 */
		public void unBind() {
			if(_mBound) {
				try {
					BaseCatalogActivity.this.unbindService(this);
				} catch(Exception ex) { }
				
			}
		}
		
		public void stop() {
			if(_mService != null) {
				_mService.stopDownloadForCatalog(library.getDirectValidCatalogs().get(0));
			}
		}
	}
	
	private void registerDownloadBroadcastReceiver() {
		// Receives the local broadcasts whose action is "LibraryCatalogDownloaderService".
		LocalBroadcastManager.getInstance(this).registerReceiver(libraryCatalogDownloaderServiceBroadcastReceiver, new IntentFilter("LibraryCatalogDownloaderService"));
	
	}
	
	private void unregisterDownloadBroadcastReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(libraryCatalogDownloaderServiceBroadcastReceiver);
	
	}
	
	
	
	/**
	 * onReceive dispatches on LOCAL_BROADCAST_TYPE; finish and stop clean up, while progress types
	 * update the panel through handler.
	 */
	private void configureDownloadCatalogBroadcastReceiver() {
		final Activity activity = this;
		this.libraryCatalogDownloaderServiceBroadcastReceiver = new BroadcastReceiver() {
		
			@Override
			public void onReceive(Context context, Intent intent) {
				final String catalogId = intent.getStringExtra("LOCAL_BROADCAST_EXTRA_CATALOG_ID");
				// The catalog is looked up in the current library using the id sent with the
				// broadcast.
				final LibraryCatalog catalog = library.getCatalogWithId(catalogId);
				String type = intent.getStringExtra("LOCAL_BROADCAST_TYPE");
				// On finish, the notification is cleared. On success the catalog is marked
				// downloaded and a non-cancelable dialog is shown whose Open button calls
				// reloadLibrary; on failure an error is shown. In both cases the panel is hidden
				// and the receiver unregistered until the next download.
				if(type.equals("LOCAL_BROADCAST_TYPE_FINISH")) {
					if(serviceConnection != null)
						serviceConnection.removeNotification();
					
					boolean finishedOk = intent.getBooleanExtra("LOCAL_BROADCAST_EXTRA_RESULT", false);
					if(finishedOk) {
						catalog.setIsDownloaded(true);
						handler.post(new Runnable() {
							@Override
							public void run() {
								hideProgressDialog();
								
									AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
									dialog.setTitle(I18nUtils.getTranslatedResource(R.string.info));
									dialog.setMessage(I18nUtils.getTranslatedResource(R.string.TR_ACTUALIZACION_DESCARGADA_ABRIR));
									dialog.setCancelable(false);
									dialog.setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_ABRIR), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											reloadLibrary();
										}
									});
									dialog.show();
									
								
							}
						});
					} else {
						showErrorMessage(I18nUtils.getTranslatedResource(R.string.TR_SE_HA_PRODUCIDO_UN_ERROR_EN_LA_DESCARGA_DEL_CATALOGO_VUELVALO_A_INTENTAR));
					}
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							hideDownloadProgress();
						}
					});
					
					unregisterDownloadBroadcastReceiver();
				} else if(type.equals("LOCAL_BROADCAST_TYPE_STOPPED")) {
					if(serviceConnection != null)
						serviceConnection.removeNotification();
					unregisterDownloadBroadcastReceiver();
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							hideDownloadProgress();
						}
					});
				} else if (type.equals("LOCAL_BROADCAST_TYPE_PROGESS_STARTED")) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// Shows the panel with an empty bar when the transfer begins.
							changeScreenProgressDialogProgress(I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION),0);
						}
					});
					
					
				} else if (type.equals("LOCAL_BROADCAST_TYPE_PROGESS_CALCULATING_SIZE")) {
					// nothing to show while the size is being calculated
				
				} else if (type.equals("LOCAL_BROADCAST_TYPE_PROGRESS_CHANGED")) {
					final long downloadedSize = intent.getLongExtra("LOCAL_BROADCAST_EXTRA_DOWNLOADED_SIZE", 0);
					final long totalSize = intent.getLongExtra("LOCAL_BROADCAST_EXTRA_TOTAL_SIZE", 0);
					
					// Byte counts appear in the message only when the application setting enables
					// them; otherwise a plain downloading text is used.
					final String message = COInteractiveViewerApplication.getInstance().showDownloadSizes() ? String.format(I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION_D_DE_D_STRING_SHORT), SizeUtils.sizeToString(downloadedSize),SizeUtils.sizeToString(totalSize)) : I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// A fraction from 0 to 1; for example, 25 MB of 100 MB gives 0.25.
							float currentProgress = (float)downloadedSize/(float)totalSize;
							changeScreenProgressDialogProgress(message, currentProgress);
						}
					});
				}
				
				
				
			}
		};
	}
	
	/**
	 * Themes the panel. The bar background is the toolbar tint at 50% alpha. One left-anchored
	 * horizontal ClipDrawable in the secondary tint serves as both the progress and the secondary
	 * progress layer. The container gets a rounded background in the toolbar color.
	 */
	protected void configureProgressDialog() {
		LayerDrawable progress = (LayerDrawable)this.getResources().getDrawable(R.drawable.download_progress);
		GradientDrawable bgProgress = (GradientDrawable)getResources().getDrawable(R.drawable.download_progress_background);
		bgProgress.setColor(COIUIUtils.colorWithAlpha(getThemeToolbarTintColor(), (float)0.5).intValue());
		progress.setDrawableByLayerId(android.R.id.background, bgProgress);
		
		GradientDrawable fgProgress = (GradientDrawable)getResources().getDrawable(R.drawable.download_progress_background);
		fgProgress.setColor(getThemeToolbarTintSecondaryColor());
		ClipDrawable fgClipProgress = new ClipDrawable(fgProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		progress.setDrawableByLayerId(android.R.id.secondaryProgress, fgClipProgress);
		progress.setDrawableByLayerId(android.R.id.progress, fgClipProgress);
		progressBar.setProgressDrawable(progress);
		// A max of 100 matches the scaling in changeScreenProgressDialogProgress.
		progressBar.setMax(100);
		
		txtSize.setTextColor(getThemeToolbarTintSecondaryColor());
		
		GradientDrawable bgButton = (GradientDrawable)getResources().getDrawable(R.drawable.bg_round_button);
		bgButton.setColor(getThemeToolbarBackgroundColor());
		// setBackground exists from API 16; older versions use setBackgroundDrawable.
		if(Build.VERSION.SDK_INT>=16) 
			downloadContainer.setBackground(bgButton);
		else 
			downloadContainer.setBackgroundDrawable(bgButton);
		
		
	}
	
	/**
	 * Shows the panel and scales the 0–1 fraction by the bar's max, truncating; for example, 0.257
	 * × 100 gives 25.
	 */
	protected void changeScreenProgressDialogProgress(String text, float progress) {
		downloadContainer.setVisibility(View.VISIBLE);
		txtSize.setText(text);
		progressBar.setProgress((int)(progressBar.getMax() * progress));
	}
	
	private void hideDownloadProgress() {
		downloadContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Called on the handler thread after a newer library has replaced library.
	 */
	protected abstract void customizeUIWithLibraryInfo();
	/**
	 * Called when the user chooses Open after a successful download.
	 */
	protected abstract void reloadLibrary();
	
}
