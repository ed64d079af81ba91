package com.zenmeren.cointeractiveviewer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenmeren.commons.BaseApplication;
import com.zenmeren.commons.i18n.ILocaleUpdatable;

/******************************************************************************
 *  Clase base para los Fragmentos de la aplicacion
 */
public abstract class BaseCOIFragment extends Fragment {
	
	protected boolean activityVisible;
	protected BaseApplication baseApplication;
	private ProgressDialog currentDialog;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host activity's application must be a BaseApplication, or this cast fails.
		baseApplication = (BaseApplication) this.getActivity().getApplication();

		// State is restored before postOnCreate runs.
		if (savedInstanceState != null) {
			setRestoredValuesFromBundle(savedInstanceState);
		}

		postOnCreate(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Subclasses write their state here. setRestoredValuesFromBundle reads it back on
		// recreation.
		saveState(outState);
	}

	/**
	 * Restauro los datos desde un bundle
	 */
	protected void setRestoredValuesFromBundle(Bundle savedInstanceState) {
		//Override this
	}

	/**
	 * Guardo en el bundle como esta mi estado
	 */
	protected void saveState(Bundle outState) {
		//Override this
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Set before postOnResume so the hook sees the fragment as visible.
		activityVisible = true;
		
		postOnResume(this);
		
	    //Reinicio el server si me lo he cargado
		COInteractiveViewerApplication.getInstance().restartSyncServerIfNeeded();

		//Refresca el lenguaje
		if (this instanceof ILocaleUpdatable) {
			( (ILocaleUpdatable) this).refreshLanguage();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		activityVisible = false;
	}


	/**
	 * Ejecuta el codigo despues de crear el activity
	 * @param fragment
	 */
	public static void postOnCreate(final Fragment fragment) {
	}
	
	/**
	 * Ejecuta el codigo despues del resume del activity
	 * @param fragment
	 */
	public static void postOnResume(final Fragment fragment) {
	}

	/**
	 * Devuelve el recurso traducido mediante el resourceName
	 * @param resourceName
	 * @return
	 */
	public String getTranslatedResource(final String resourceName) {
		return baseApplication.getTranslatedResource(resourceName);
	}
	
	/**
	 * Devuelve el recurso traducido mediante el resourceCode
	 * @param resourceCode
	 * @return
	 */
	public String getTranslatedResource(final int resourceCode) {
		// The resource string is used as the translation key, not shown directly.
		return baseApplication.getTranslatedResource(getString(resourceCode));
	}
	
	/**
	 * The host must be a BaseCOIFragmentActivity. Dialogs and the visibility check depend on this
	 * cast.
	 */
	private BaseCOIFragmentActivity getBaseFragmentActivity() {
		return (BaseCOIFragmentActivity) getActivity();
	}
	
	/**
	 * Muestra un mensaje de alerta
	 * @param message
	 */
	protected void showErrorMessage(final String message) {
		if (isActivityVisible()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getBaseFragmentActivity());
			dialog.setTitle(getTranslatedResource(R.string.TR_ERROR));
			dialog.setMessage(message);
			dialog.setPositiveButton(getTranslatedResource(R.string.TR_OK), null);
			dialog.show();
		}
	}
	
	/**
	 * Visibility comes from the host activity, not from this fragment's own activityVisible field.
	 */
	private boolean isActivityVisible() {
		return getBaseFragmentActivity().isActivityVisible();
	}


	/**
	 * Muestra un mensaje de informacion
	 * @param message
	 */
	protected void showInfoMessage(final String message) {
		if (isActivityVisible()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getBaseFragmentActivity());
			dialog.setTitle(getTranslatedResource(R.string.info));
			dialog.setMessage(message);
			dialog.setPositiveButton(getTranslatedResource(R.string.TR_OK), null);
			dialog.show();
		}
	}

	/**
	 * Muestra un mensaje de cargando indefinido
	 * @param message
	 */
	protected void showProgressDialog(final String message) {
		// Any open dialog is dismissed first, so only one is tracked at a time.
		if (currentDialog != null) {
			hideProgressDialog();
		}
		currentDialog = ProgressDialog.show(getBaseFragmentActivity(), "", message, true);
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
		currentDialog = ProgressDialog.show(getBaseFragmentActivity(), "", message, true);
		currentDialog.setCancelable(cancelable);
	}
	
	/**
	 * Muestra un mensaje de cargando con progreso
	 * @param message
	 * @param progress
	 */
	protected void showProgressDialog(final String message, final float progress) {
		if (currentDialog != null) {
			hideProgressDialog();
		}
		// Progress is a fraction from 0 to 1, e.g. 0.5 gives 50 of 100.
		currentDialog = new ProgressDialog(getBaseFragmentActivity());
		currentDialog.setTitle("");
		currentDialog.setMessage(message);
		currentDialog.setIndeterminate(false);
		currentDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		currentDialog.setCancelable(true);
		currentDialog.setMax(100);
		currentDialog.setProgress((Math.round(progress * 100f)));
		currentDialog.show();
	}
	
	/**
	 * Me permite cambiar el texto y el progreso del dialogo actual,
	 * si no hay ninguno crea uno nuevo con {@link #showProgressDialog(String, float)}.
	 * @param message
	 * @param progress
	 */
	protected void changeProgressDialogProgress(final String message, final float progress) {
		// No style is tracked here, so any existing dialog gets its message and progress updated.
		if (currentDialog == null) {
			showProgressDialog(message, progress);
		} else {
			currentDialog.setMessage(message);
			currentDialog.setProgress((Math.round(progress * 100f)));
		}
	}
	
	/**
	 * Esconde el mensaje de cargando
	 */
	protected void hideProgressDialog() {
		// Dismiss errors are ignored, and the reference is always cleared.
		if (currentDialog != null) {
			try {
				currentDialog.dismiss();
			} catch (Exception e) {
				
			}
			currentDialog = null;
		}
	}
	
}
