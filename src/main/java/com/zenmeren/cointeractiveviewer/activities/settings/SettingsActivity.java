/*
 * Runs a settings screen for the local sync server. It shows the device's IP address and the
 * server's default port, and toggles the server with a switch whose state is saved as the
 * auto-start preference. It links another device by scanning a QR code and sending the scanned
 * text to AddDeviceService. While resumed, it registers for device commands and for local
 * broadcasts that announce a library updated by the sync server, adding a load-info entry for any
 * library the app does not yet know. Results from the add-device service and from the broadcast
 * receiver are applied through a Handler on the main thread.
 */
package com.zenmeren.cointeractiveviewer.activities.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplicationCache;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.ActionBarBaseActivity;
import com.zenmeren.cointeractiveviewer.activities.DeviceCommandActivityBroadcastReceiverHelper;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.syncserver.COInteractiveSyncServer;
import com.zenmeren.cointeractiveviewer.webservice.adddevice.AddDeviceService;
import com.zenmeren.cointeractiveviewer.webservice.adddevice.IAddDeviceResultListener;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.NetworkUtils;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.io.IOException;

public class SettingsActivity extends ActionBarBaseActivity {

	/**
	 * Holds at most one progress dialog: each show method dismisses the previous one before
	 * assigning a new one, and hideProgressDialog sets the field back to null.
	 */
	private ProgressDialog currentDialog;
	private DeviceCommandActivityBroadcastReceiverHelper deviceCommandActivityBroadcastReceiverHelper;

	/** QR CODE **/
	protected static final int REQUEST_CODE_SCAN_ORIGEN = 101;
	/**
	 * Created anew on each onResume and unregistered in onPause, so it only receives broadcasts
	 * while the screen is in the foreground.
	 */
	private BroadcastReceiver syncManagerBroadcastReceiver;
	/**
	 * Built when the activity is constructed, which happens on the main thread, so runnables
	 * posted to it run on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings_manager);

		final COInteractiveSyncServer syncServer = COInteractiveViewerApplication
				.getInstance().getSyncServer();

		hideActionBar();

		TextView title = (TextView) findViewById(R.id.settings_manager_title);
		title.setText(I18nUtils
				.getTranslatedResource(R.string.TR_SERVIDOR_SINCRONIZACION_TITLE));

		TextView description = (TextView) findViewById(R.id.settings_manager_description);
		// Fills the translated subtitle template with the local IP address and the server's
		// default port, in that order.
		description.setText(String.format(
				I18nUtils.getTranslatedResourceForFormat(R.string.TR_SERVIDOR_SINCRONIZACION_SUBTITLE),
				NetworkUtils.getLocalIpAddress(), syncServer.getDefaultPort()));

		TextView scanButton = (TextView) findViewById(R.id.settings_manager_scan_button);
		scanButton.setText(I18nUtils
				.getTranslatedResource(R.string.TR_SCAN_QR_ADD_DEVICE));
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, CaptureActivity.class);
				// The action and extras follow the ZXing scan intent convention: scan QR codes
				// only and show an empty instruction message.
				intent.setAction("com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				intent.putExtra("INSTRUCTIONS_MESSAGE", "");
				startActivityForResult(intent, REQUEST_CODE_SCAN_ORIGEN);
			}
		});

		final SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.settings_manager_switch);
		// Starts from the server's actual running state rather than from the saved preference.
		switchCompat.setChecked(syncServer.isAlive());

		switchCompat
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Switch is on
							try {
								syncServer.start();
								COInteractiveViewerApplicationCache.getInstance().setAutoStartSyncServer(true);
							} catch (IOException e) {
								e.printStackTrace();
								// Unchecking here fires this listener again with isChecked false,
								// which calls stop and saves auto-start as false, so a failed
								// start leaves the preference off.
								switchCompat.setChecked(false);
							}
						} else {
							// Switch is off
							syncServer.stop();
							COInteractiveViewerApplicationCache.getInstance().setAutoStartSyncServer(false);
						}
					}
				});

		deviceCommandActivityBroadcastReceiverHelper = new DeviceCommandActivityBroadcastReceiverHelper(
				this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CODE_SCAN_ORIGEN
				&& resultCode == RESULT_OK) {
			String result = intent.getStringExtra("SCAN_RESULT");
			// Only scanned texts containing add-device go to the service, and the whole scanned
			// string is passed on unchanged.
			if (result.contains("add-device")) {
				showProgressDialog(I18nUtils
						.getTranslatedResource(R.string.TR_LINKING_DEVICE));
				AddDeviceService service = new AddDeviceService();
				service.addDevice(result, new IAddDeviceResultListener() {
					@Override
					public void errorAddingDevice() {
						// Both results are posted to the handler, so the dialog and toast are
						// touched on the UI thread whichever thread the service calls back on.
						handler.post(new Runnable() {
							public void run() {
								SettingsActivity.this.hideProgressDialog();
								showErrorMessage(I18nUtils
										.getTranslatedResource(R.string.TR_ERROR_LINKING_DEVICE));
							}
						});
					}

					@Override
					public void deviceAdded() {
						handler.post(new Runnable() {
							public void run() {
								SettingsActivity.this.hideProgressDialog();
								Toast.makeText(
										SettingsActivity.this,
										I18nUtils
												.getTranslatedResource(R.string.TR_DEVICE_LINKED),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				});
			} else {
				Toast.makeText(this, I18nUtils.getTranslatedResource(R.string.TR_QR_INCORRECTO), Toast.LENGTH_LONG).show();
			}

		}
	}

	@Override
	protected void showErrorMessage(String errorMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(I18nUtils.getTranslatedResource(R.string.TR_ERROR));
		builder.setMessage(errorMsg);
		builder.setPositiveButton(
				I18nUtils.getTranslatedResource(R.string.TR_OK), null);
		builder.show();
	}

	@Override
	protected void showProgressDialog(String message) {
		if (currentDialog != null) {
			hideProgressDialog();
		}

		// Shows an indeterminate spinner with an empty title, which the user can cancel with back.
		currentDialog = ProgressDialog.show(this, "", message, true);
		currentDialog.setCancelable(true);
	}

	@Override
	protected void showProgressDialog(String message, boolean cancelable) {
		if (currentDialog != null) {
			hideProgressDialog();
		}

		currentDialog = ProgressDialog.show(this, "", message, true);
		currentDialog.setCancelable(cancelable);
	}

	protected void showProgressDialog(String message, float progress) {
		if (currentDialog != null) {
			hideProgressDialog();
		}

		currentDialog = new ProgressDialog(this);
		currentDialog.setTitle("");
		currentDialog.setMessage(message);
		currentDialog.setIndeterminate(false);
		currentDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		currentDialog.setCancelable(true);
		currentDialog.setMax(100);
		// progress is a fraction from 0 to 1 mapped onto a 0 to 100 bar; for example, 0.456
		// becomes Math.round(45.6) = 46.
		currentDialog.setProgress(Math.round(progress * 100));
		currentDialog.show();
	}

	protected void changeProgressDialogProgress(String message, float progress) {
		// Creates a horizontal dialog if none is showing; otherwise it updates the existing dialog
		// in place.
		if (currentDialog == null) {
			showProgressDialog(message, progress);
		} else {
			currentDialog.setMessage(message);
			currentDialog.setProgress(Math.round(progress * 100));
		}
	}

	@Override
	protected void hideProgressDialog() {
		if (currentDialog != null) {

			try {
				// Dismiss errors are ignored and the field is cleared regardless, so a later show
				// never reuses a stale dialog.
				currentDialog.dismiss();
			} catch (Exception e) {
			}

			currentDialog = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each registration made here is undone in onPause.
		COInteractiveViewerApplication.getInstance().setCurrentActivity(this);
		deviceCommandActivityBroadcastReceiverHelper
				.registerForDeviceCommands();
		COInteractiveViewerApplication.getInstance().getCoiTracker()
				.getTrackerManager().trackScreen("CONFIGURATION");

		configureSyncManagerListener();
	}

	@Override
	public void onPause() {
		super.onPause();

		COInteractiveViewerApplication.getInstance().setCurrentActivity(null);
		deviceCommandActivityBroadcastReceiverHelper
				.unregisterForDeviceCommands();

		unconfigureSyncManagerListener();
	}

	private void configureSyncManagerListener() {
		syncManagerBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String libraryId = intent
						.getStringExtra("LIBRARY_ID");
				// Broadcasts without a LIBRARY_ID extra are ignored.
				if (libraryId != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							LibraryLoadInfo loadInfo = COInteractiveViewerApplication
									.getInstance()
									.getLibrariesInfo()
									.getLibraryLoadInfoForLibraryId(libraryId);
							// Only unknown libraries get an entry, pointing at
							// sync_<id>/<id>-library.xml under the app data dir; for id abc that
							// is sync_abc/abc-library.xml.
							if (loadInfo == null) {
								File coi = COInteractiveViewerApplication
										.getInstance().getAppDataDir();
								File f = new File(coi, String.format(
										"sync_%s/%s-library.xml", libraryId,
										libraryId));
								LibraryLoadInfo libraryLoadInfo = LibraryLoadInfo
										.localLibraryWithPath(f, libraryId);
								addLibraryLoadInfo(libraryLoadInfo);
							}
						}

						private void addLibraryLoadInfo(
								LibraryLoadInfo libraryLoadInfo) {
							LibraryLoadInfo loadInfo = COInteractiveViewerApplication
									.getInstance()
									.getLibrariesInfo()
									.getLibraryLoadInfoForLibraryId(
											libraryLoadInfo.getLibraryId());
							// Checks again before adding, so this path does not add a second entry
							// for the same id, then saves the libraries info.
							if (loadInfo == null) {

								COInteractiveViewerApplication
										.getInstance()
										.getLibrariesInfo()
										.getLibrariesLoadInfo()
										.add(libraryLoadInfo);
								COInteractiveViewerApplication.getInstance()
										.getLibrariesInfo().save();
							}

						}
					});

				}

			}
		};

		IntentFilter filter = new IntentFilter(
				"NOTIFICATION_SYNC_SERVER_LIBRARY_UPDATED_LIBRARY_ID");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				syncManagerBroadcastReceiver, filter);

	}

	/**
	 * Must run after configureSyncManagerListener, since it unregisters the receiver that call
	 * stored.
	 */
	private void unconfigureSyncManagerListener() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				syncManagerBroadcastReceiver);
	}
	
	@Override
	public Library getCurrentLibrary() {
		// No library is tied to this screen, so it reports none.
		return null;
	}

}
