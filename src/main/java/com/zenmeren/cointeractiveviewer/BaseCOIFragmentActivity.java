/*
 * Base activity that tracks whether it is in the foreground, registers itself with the application
 * as the current activity while resumed, and offers alert and progress dialog helpers. The alert
 * helpers show nothing unless the activity is visible. Only one progress dialog is held at a time,
 * and each show call dismisses the previous one first. The stored style lets
 * changeProgressDialogProgress update a horizontal bar in place or replace a spinner with one.
 */
package com.zenmeren.cointeractiveviewer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.zenmeren.commons.i18n.I18nUtils;

/******************************************************************************
 *  Clase base para las Activitys de la aplicacion
 */
public abstract class BaseCOIFragmentActivity extends FragmentActivity {
	
	/**
	 * Set to true in onResume and to false in onPause, and it gates every alert helper.
	 */
	private boolean activityVisible;
	private ProgressDialog currentDialog;
	/**
	 * Not reset by hideProgressDialog, so changeProgressDialogProgress also checks currentDialog
	 * for null.
	 */
	private int currentProgressStyle;
		
	@Override
	protected void onResume() {
		super.onResume();
		activityVisible = true;
		
		COInteractiveViewerApplication.getInstance().setCurrentActivity(this);
		
	    //Reinicio el server si me lo he cargado
		COInteractiveViewerApplication.getInstance().restartSyncServerIfNeeded();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters this activity as the current one while it is paused.
		COInteractiveViewerApplication.getInstance().setCurrentActivity(null);
		activityVisible = false;
	}
	
	public boolean isActivityVisible() {
		return activityVisible;
	}

	protected void showErrorMessage(final String message) {
		if (isActivityVisible()) {
	        AlertDialog.Builder dialog = new AlertDialog.Builder(BaseCOIFragmentActivity.this);
			dialog.setTitle(I18nUtils.getTranslatedResource(R.string.TR_ERROR));
			dialog.setMessage(message);
			dialog.setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_OK), null);
			dialog.show();
		}
	}
	
	protected void showErrorMessage(final String message, final DialogInterface.OnClickListener listener) {
		if (isActivityVisible()) {
	        AlertDialog.Builder dialog = new AlertDialog.Builder(BaseCOIFragmentActivity.this);
			dialog.setTitle(I18nUtils.getTranslatedResource(R.string.TR_ERROR));
			dialog.setMessage(message);
			// Not cancelable, so the dialog closes only through the OK button and its listener.
			dialog.setCancelable(false);
			dialog.setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_OK), listener);
			dialog.show();
		}
	}
	
	protected void showInfoMessage(final String message) {
		if (isActivityVisible()) {
	        AlertDialog.Builder dialog = new AlertDialog.Builder(BaseCOIFragmentActivity.this);
			dialog.setTitle(I18nUtils.getTranslatedResource(R.string.info));
			dialog.setMessage(message);
			dialog.setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_OK), null);
			dialog.show();
		}
	}
	
	public ProgressDialog getCurrentDialog() {
		return currentDialog;
	}

	/**
	 * Muestra un mensaje de cargando indefinido
	 * @param message
	 */
	protected void showProgressDialog(final String message) {
		// Replaces any dialog already shown, so only one is held.
		if (currentDialog != null) {
			hideProgressDialog();
		}
		currentProgressStyle = ProgressDialog.STYLE_SPINNER;
		// An indeterminate spinner with an empty title, cancelable by default in this overload.
		currentDialog = ProgressDialog.show(BaseCOIFragmentActivity.this, "", message, true);
		currentDialog.setCancelable(true);
	}
	
	/**
	 * Muestra un mensaje de cargando indefinido
	 * @param message
	 * @param cancelable
	 */
	protected void showProgressDialog(final String message, final boolean cancelable) {
		if (currentDialog != null) {
			hideProgressDialog();
		}
		currentProgressStyle = ProgressDialog.STYLE_SPINNER;
		currentDialog = ProgressDialog.show(BaseCOIFragmentActivity.this, "", message, true);
		currentDialog.setCancelable(cancelable);
	}
	
	/**
	 * Muestra un mensaje de cargando con progreso
	 * @param message
	 */
	protected void showProgressDialog(final String title, final String message, final float progress) {
		if (currentDialog != null) {
			hideProgressDialog();
		}
		currentProgressStyle = ProgressDialog.STYLE_HORIZONTAL;
		currentDialog = new ProgressDialog(BaseCOIFragmentActivity.this);
		currentDialog.setTitle(title);
		currentDialog.setMessage(message);
		currentDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		currentDialog.setCancelable(true);
		currentDialog.setMax(100);
		// progress is a fraction from 0 to 1 scaled to the max of 100, so 0.374f rounds to 37.
		currentDialog.setProgress((Math.round(progress * 100f)));
		currentDialog.show();
	}
	
	/**
	 * Me permite cambiar el texto y el progreso si antes he llamado al {@link #showProgressDialog(String, String, float)},
	 * si no cierra el progreso existente y crea uno nuevo con los datos nuevos.
	 * @param title
	 * @param message
	 * @param progress
	 */
	protected void changeProgressDialogProgress(final String title, final String message, final float progress) {
		// A horizontal dialog is updated in place and keeps its title. A spinner, or no dialog at
		// all, is replaced by a new horizontal one using the given title.
		if (currentDialog != null && currentProgressStyle == ProgressDialog.STYLE_HORIZONTAL) {
			currentDialog.setMessage(message);
			currentDialog.setProgress((Math.round(progress * 100f)));
		} else {
			showProgressDialog(title, message, progress);
		}
	}
	
	/**
	 * Esconde el mensaje de cargando
	 */
	protected void hideProgressDialog() {
		if (currentDialog != null) {
			// Any exception from dismiss is ignored, so the reference is still cleared and the
			// next show starts fresh.
			try {
				currentDialog.dismiss();
			} catch (Exception e) {
				
			}
			currentDialog = null;
		}
	}
	
}
