/*
 * Checks whether a library and one of its catalogs have updates, and prompts the user through
 * dialogs. startCheck hands the old library to that library's own downloader with an inner
 * listener. The finished, error and no-new-info outcomes each lead into checkLibraryCatalogUpdate,
 * which looks up the chosen catalog and offers a download when it is outdated. A newer library is
 * reported to the caller before its resources are downloaded, and an app-version requirement opens
 * a dialog linking to the install URL. Both dialog paths are posted to the handler given at
 * construction, and the follow-up actions go to the caller's ISingleAppCatalogUpdateManager.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.downloader.catalog.BaseLibraryCatalogDownloader;
import com.zenmeren.cointeractiveviewer.downloader.library.BaseLibraryDownloader;
import com.zenmeren.cointeractiveviewer.downloader.library.ILibraryDownloaderListener;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.commons.i18n.I18nUtils;

public class SingleAppCatalogUpdateManager {

	private Handler handler;
	private Activity activity;
	private Library oldLibrary;
	private BaseLibraryDownloader libraryDownloader;
	private ISingleAppCatalogUpdateManager listener;
	private BaseLibraryCatalogDownloader libraryCatalogDownloader;
	private String libraryCatalogId;

	public SingleAppCatalogUpdateManager(Library oldlibrary,
			String libraryCatalogId, ISingleAppCatalogUpdateManager listener,
			Activity activity, Handler handler) {
		this.oldLibrary = oldlibrary;
		this.libraryCatalogId = libraryCatalogId;
		this.listener = listener;
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * The downloader comes from the old library's load info. The listener is set before
	 * startDownload so that no callback can arrive before it is attached.
	 */
	public void startCheck() {

		// First of All, start checking the library version
		libraryDownloader = oldLibrary.getLibraryLoadInfo()
				.getLibraryDownloader();
		libraryDownloader.setLibraryOld(oldLibrary);
		libraryDownloader.setDownloaderListener(new LibraryDownloaderListener());
		libraryDownloader.startDownload(handler);

	}

	/**
	 * The progress and stop callbacks are left empty. Only the outcome callbacks drive the catalog
	 * check, the new-version report and the app-update prompt.
	 */
	class LibraryDownloaderListener implements ILibraryDownloaderListener {

		@Override
		public void libraryErrorRetrievingNewInfo() {

		}

		@Override
		public void libraryDownloadStopped() {

		}

		@Override
		public void libraryDownloadStarted(int m_iTotalItems) {

		}

		@Override
		public void libraryDownloadProgressStarted(long total) {

		}

		@Override
		public void libraryDownloadProgressChanged(long uiSize, long lTotal) {

		}

		@Override
		public void libraryDownloadProcessChanged(int uiDownload) {

		}

		@Override
		public void libraryDownloadFinished(Library updatedLibrary) {

			checkLibraryCatalogUpdate(updatedLibrary);

		}

		@Override
		public void libraryDownloadError(String strError) {

			// On error the catalog check still runs, using the old library the downloader was
			// given in startCheck.
			checkLibraryCatalogUpdate(libraryDownloader.getLibraryOld());

		}

		@Override
		public void libraryNoNewInfoFound() {

			checkLibraryCatalogUpdate(libraryDownloader.getLibraryOld());

		}

		@Override
		public void libraryNewInfoFound(Library updatedLibrary) {

			// The caller hears of the new version before its resources start downloading.
			listener.newLibraryVersionFound(updatedLibrary);
			libraryDownloader.startDownloadLibraryResources(updatedLibrary);

		}

		@Override
		public void libraryAppUpdateNeeded(final Library library) {

			handler.post(new Runnable() {

				@Override
				public void run() {

					// The dialog only appears while the library reports no earlier ask. The mark
					// call is made before the dialog is shown, and what it records is decided
					// inside Library.
					if (!library.updateAsked()) {

						library.markUpdateAskedIfCachedInfo();

						// Show dialog
						AlertDialog.Builder m_dialogAux = new AlertDialog.Builder(
								activity);
						m_dialogAux
								.setTitle(I18nUtils
										.getTranslatedResource(R.string.TR_AVISO));
						m_dialogAux
								.setMessage(I18nUtils
										.getTranslatedResource(R.string.TR_COI_APP_UPDATE_NEEDED_LIBRARY));
						m_dialogAux.setNegativeButton(
								I18nUtils
										.getTranslatedResource(R.string.TR_CANCELAR),
								null);
						m_dialogAux
								.setPositiveButton(
										I18nUtils
												.getTranslatedResource(R.string.TR_COI_ACTUALIZAR_APP),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog1,
													int which) {
												dialog1.dismiss();
												// Open the install URL to
												// update the app
												Intent launchIntent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(library
																.getInstallUrlAppVersion()));
												// Opens the library's install URL with ACTION_VIEW,
												// leaving the app update to whatever handles that
												// URL.
												activity.startActivity(launchIntent);
											}
										});
						m_dialogAux.show();
					}

				}
			});

		}

	}

	public void checkLibraryCatalogUpdate(Library library) {

		// A catalog id that is not found gives null here, and the method then ends without any
		// dialog. The same happens for a catalog already up to date.
		LibraryCatalog catalog = library.getCatalogWithId(libraryCatalogId);

		if (catalog != null && !catalog.isUpToDate()) {

			handler.post(new Runnable() {

				@Override
				public void run() {

					// Show dialog
					AlertDialog.Builder m_dialogAux = new AlertDialog.Builder(
							activity);
					m_dialogAux
							.setTitle(I18nUtils
									.getTranslatedResource(R.string.info));
					m_dialogAux
							.setMessage(I18nUtils
									.getTranslatedResource(R.string.TR_HAY_UNA_ACTUALIZACION_DISPONIBLE_DESEAS_ACTUALIZAR));
					m_dialogAux.setNegativeButton(
							I18nUtils.getTranslatedResource(R.string.TR_CANCELAR),
							null);
					m_dialogAux
							.setPositiveButton(
									I18nUtils
											.getTranslatedResource(R.string.TR_OK),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Start download
											Toast.makeText(
													activity,
													I18nUtils
															.getTranslatedResource(R.string.TR_INICIANDO_ACTUALIZACION),
													Toast.LENGTH_LONG).show();
											// Cancel has no listener and only closes the dialog.
											// Only OK, after showing a toast, asks the caller to
											// start the catalog download.
											listener.startCatalogDownload();

										}
									});
					m_dialogAux.show();
				}
			});

		}
	}

}
