/*
 * Base activity for screens that use the support action bar. Its lifecycle callbacks are forwarded
 * to an ApplicationSessionManager, whose start and stop events reach BaseApplication. Toolbar,
 * title, icon and search colours come from the library returned by the abstract getCurrentLibrary,
 * with resource colours used when that is null. It also provides an optional search field shown as
 * the action bar's custom view, alert dialogs that appear only while the activity is visible, and
 * one tracked progress dialog at a time.
 */
package com.zenmeren.cointeractiveviewer.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.internal.widget.TintImageView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.utils.ApplicationSessionManager;
import com.zenmeren.cointeractiveviewer.utils.GenericUtils;
import com.zenmeren.commons.BaseApplication;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public abstract class ActionBarBaseActivity extends ActionBarActivity {

	/**
	 * Set in onCreate from getSupportActionBar and may be null, so most helpers check it first.
	 */
	private	ActionBar	mActionBar;
	private	CharSequence	m_chPickImageOptions[];
	private Handler handler = new Handler();

	// Barra de busqueda
	private	boolean	m_bSearchViewShowed;

	// Barra de busqueda
	private EditText m_etBusqueda;
	private View searchView;
	private ISearchListener searchListener;

	/**
	 * True between onResume and onPause; the alert helpers show nothing while it is false.
	 */
	private boolean activityVisible;

	private ApplicationSessionManager applicationSessionManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The main activity class and both listeners are set before manageOnCreate, so they are
		// already in place when it runs.
		applicationSessionManager = new ApplicationSessionManager(this);

		if (BaseApplication.getCurrent() != null)
			applicationSessionManager.setMainActivityClass(BaseApplication
					.getCurrent().getSessionMainActivityClass());

		applicationSessionManager
				.setOnSessionStartedListener(new ApplicationSessionManager.SessionStartedListener() {

					@Override
					public void onSessionStarted() {
						BaseApplication.getCurrent().applicationStarted();
					}

				});

		applicationSessionManager
				.setOnSessionStoppedListener(new ApplicationSessionManager.SessionStoppedListener() {

					@Override
					public void onSessionStopped() {
						BaseApplication.getCurrent().applicationStopped();
					}

				});

		applicationSessionManager.manageOnCreate();

		// This must be assigned before configureActionBarAppearance, which calls mActionBar
		// without a null check.
		this.mActionBar = this.getSupportActionBar();
		configureActionBarAppearance();

		// The platform's title view id is looked up by name. findViewById returns null when no
		// such view exists in this layout, hence the check.
		final int titleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		TextView txtTitle = (TextView)findViewById(titleId);
		if (txtTitle != null) {
			txtTitle.setTextColor(getThemeToolbarTintColor());
		}
		setActionBarTitle(getResources().getString(R.string.app_name));
	}

	/**
	 * The up arrow is rebuilt as a bitmap recoloured with the secondary tint, and the bar
	 * background is filled with the toolbar background colour.
	 */
	public void configureActionBarAppearance() {
		final Bitmap b = GenericUtils.changeResourceColor(this, R.drawable.ic_action_up, getThemeToolbarTintSecondaryColor());
		this.mActionBar.setHomeAsUpIndicator(new BitmapDrawable(getResources(), b));

		setUpButton(true);
		if (getCustomActionBar() != null) {
			getCustomActionBar().setBackgroundDrawable(
					new ColorDrawable(getThemeToolbarBackgroundColor()));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		applicationSessionManager.manageOnStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		applicationSessionManager.manageOnStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		applicationSessionManager.manageOnDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// saveState is an empty hook that subclasses override to add their own values to the
		// bundle.
		saveState(outState);
	}

	protected void setRestoredValuesFromBundle(Bundle savedInstanceState) {
	}

	protected void saveState(Bundle outState) {
	}

	// Propiedades en la ActionBar

	public void setUpButton(boolean active) {
		if (getCustomActionBar() != null) {
			getCustomActionBar().setDisplayHomeAsUpEnabled(active);
			getCustomActionBar().setDisplayShowHomeEnabled(active);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// The action bar's home or up button follows the same path as the hardware back key.
		case android.R.id.home:
			// clicked home, handled like the back button
			handleBackButton();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		handleBackButton();
	}

	/**
	 * An open search bar takes the first back press, which only closes it; a later press performs
	 * the normal back navigation.
	 */
	protected void handleBackButton() {
		// this should be called when we press up button
		// or hardware back button
		if (isSearchViewShowed()) {
			hideSearchView();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers this activity as the application's current activity while it is in the
		// foreground; onPause clears that again.
		COInteractiveViewerApplication.getInstance()
				.setCurrentActivity(this);
		activityVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		COInteractiveViewerApplication.getInstance()
		.setCurrentActivity(null);
		activityVisible = false;
		System.gc();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	public void setActionBarIcon(int iResourceId) {
		if (mActionBar != null)
			mActionBar.setIcon(getResources().getDrawable(iResourceId));
	}

	public void setActionBarTitle(String sNewTitle) {
		if (mActionBar != null){
			// An empty title clears the title. Any other text gets a colour span over its full
			// length, so "Abc" is coloured from 0 to 3 with the toolbar tint.
			if(StringUtils.isEmpty(sNewTitle)){
				mActionBar.setTitle(null);
			}
			else{
				SpannableString s = new SpannableString(sNewTitle);
				s.setSpan(new ForegroundColorSpan(getThemeToolbarTintColor()), 0, s.length(), 0);
				mActionBar.setTitle(s);
			}
		}
	}

	public void setActionBarSubTitle(String sNewTitle) {
		if (mActionBar != null)
			if(StringUtils.isEmpty(sNewTitle))
				mActionBar.setSubtitle(" ");
			else
				mActionBar.setSubtitle(sNewTitle);
	}

	public ActionBar getCustomActionBar(){
		return mActionBar;
	}

	/**
	 * Returns true here; subclasses can override it to return false.
	 */
	public boolean activityCanManageNotification() {
		return true;
	}

	public void hideActionBar() {
		if (mActionBar != null)
			mActionBar.hide();
	}

	public void showActionBar() {
		if (mActionBar != null)
			mActionBar.show();
	}

	public void toogleActionBar() {
		if (mActionBar != null) {
			if (mActionBar.isShowing())
				mActionBar.hide();
			else
				mActionBar.show();
		}
	}

	/**
	 * Builds the search bar and sets it as the action bar's custom view. It stays hidden until
	 * showSearchView enables the custom display. This must run before refreshSearchUI,
	 * showSearchView or hideSearchView, which all use searchView and m_etBusqueda.
	 */
	protected void configureSearchView(ISearchListener _searchListener) {
		searchListener = _searchListener;

		// Creamos el search view
		final LayoutInflater inflater = LayoutInflater.from (this);
		searchView = inflater.inflate (R.layout.view_search, null);

		ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_view_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSearchView();
				if(searchListener != null)
					searchListener.onSearchViewClosed();
			}
		});

		// Campo de texto del searchview
		m_etBusqueda = (EditText) searchView
				.findViewById(R.id.search_view_edit);

		m_etBusqueda.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action is consumed: it hides the keyboard and submits the current
				// text. Other actions return false so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_etBusqueda.getWindowToken(),
							0);

					if (searchListener != null)
						searchListener
								.onSearchViewSubmit(m_etBusqueda.getText().toString());
					return true;
				}
				return false;
			}
		});

		// Fires on every edit, including the clearing in showSearchView, so the listener also
		// receives an empty string when the bar opens.
		m_etBusqueda.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (searchListener != null)
					searchListener.onSearchViewTextChanged(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		final ActionBar actionBar = getCustomActionBar();
		if (actionBar != null) {
			actionBar.setCustomView(searchView);
		}
	}

	/**
	 * Adapta la barra de búsqueda a la UI del theme
	 *
	 */
	protected void refreshSearchUI(){
		ImageView closeButton = (ImageView) searchView
				.findViewById(R.id.search_view_close);
		Bitmap icon = GenericUtils.changeResourceColor(this, R.drawable.ic_close_search, getThemeToolbarTintSecondaryColor());
		closeButton.setImageBitmap(icon);

		// Drawables del searchview
		ImageView iconBtn = (ImageView) searchView
				.findViewById(R.id.search_view_icon);
		icon = GenericUtils.changeResourceColor(this, R.drawable.ic_lupa, getThemeToolbarTintSecondaryColor());
		iconBtn.setImageBitmap(icon);

		m_etBusqueda.setTextColor(getThemeToolbarTintColor());

		ViewGroup vgSearch = (ViewGroup) searchView
				.findViewById(R.id.search_view_edit_container);
		// Two layers are recoloured: the searchview_edit_bg layer gets the toolbar background
		// colour, and the searchview_edit_border layer gets the tint colour.
		LayerDrawable bgEditText = (LayerDrawable) getResources().getDrawable(R.drawable.bg_searchview_edit);

		GradientDrawable bg = (GradientDrawable) bgEditText.findDrawableByLayerId(R.id.searchview_edit_bg);
		bg.setColor(getThemeToolbarBackgroundColor());

		GradientDrawable border = (GradientDrawable) bgEditText.findDrawableByLayerId(R.id.searchview_edit_border);
		border.setColor(getThemeToolbarTintColor());

		// setBackground exists only from API 16; older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16)
			vgSearch.setBackground(bgEditText);
		else
			vgSearch.setBackgroundDrawable(bgEditText);

	}

	protected boolean isSearchViewShowed() {
		return m_bSearchViewShowed;
	}

	protected void showSearchView() {
		final ActionBar actionBar = getCustomActionBar();

		// Nothing happens unless configureSearchView has created the field and an action bar
		// exists; the showed flag is set only in that case.
		if (actionBar != null && m_etBusqueda != null) {
			refreshSearchUI();
			actionBar.setDisplayShowCustomEnabled(true);
			m_bSearchViewShowed = true;
			m_etBusqueda.setText(null);

			// Mostramos el teclado
			m_etBusqueda.requestFocus();
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	protected void hideSearchView() {
		final ActionBar actionBar = getCustomActionBar();
		if (actionBar != null) {
			// Ocultamos el teclado
			final InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// m_etBusqueda is used without a check, so configureSearchView must have run before
			// this is called.
			imm.hideSoftInputFromWindow(m_etBusqueda.getWindowToken(), 0);

			actionBar.setDisplayShowCustomEnabled(false);
			m_bSearchViewShowed = false;
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			if(searchListener != null)
				searchListener.onSearchViewClosed();
		}
	}

	/**
	 * Subclasses return the library whose theme colours apply. Null selects the resource default
	 * colours in the theme getters below.
	 */
	public abstract Library getCurrentLibrary();

	/**
	 * The overflow button is found by its content description after each global layout and
	 * recoloured. The listener removes itself only once the button has been found, so it keeps
	 * checking on every layout until the menu has been laid out.
	 */
	public void setOverflowButtonColor() {
		final String overflowDescription = getString(R.string.abc_action_menu_overflow_description);
		final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				final ArrayList<View> outViews = new ArrayList<View>();
				GenericUtils.findViewsWithText(outViews, decorView, overflowDescription);
				if (!outViews.isEmpty()) {
					TintImageView overflow = (TintImageView)outViews.get(0);
					overflow.setImageBitmap(GenericUtils.changeResourceColor(ActionBarBaseActivity.this, R.drawable.ic_action_more, getThemeToolbarTintSecondaryColor()));

					// Before API 16 only removeGlobalOnLayoutListener is available.
					if (Build.VERSION.SDK_INT < 16)
						decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					else
						decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	/**
	 * Each theme getter calls getCurrentLibrary twice, once for the null test and once for the
	 * colour.
	 */
	protected int getThemeToolbarTintSecondaryColor(){
		return (getCurrentLibrary() != null) ? getCurrentLibrary().getThemeToolbarTintSecondaryColor() : getResources().getColor(R.color.theme_toolbar_tint_secondary_color);
	}

	protected int getThemeToolbarBackgroundColor(){
		return (getCurrentLibrary() != null) ? getCurrentLibrary().getThemeToolbarBackgroundColor() : getResources().getColor(R.color.theme_toolbar_background_color);
	}

	protected int getThemeToolbarTintColor(){
		return (getCurrentLibrary() != null) ? getCurrentLibrary().getThemeToolbarTintColor() : getResources().getColor(R.color.theme_toolbar_tint_color);
	}

	protected int getThemeListCatalogsBackgroundColor(){
		return (getCurrentLibrary() != null) ? getCurrentLibrary().getThemeListCatalogsBackgroundColor() : getResources().getColor(R.color.theme_list_catalogs_background_color);
	}

	protected int getThemeSeparatorLinerColor(){
		return (getCurrentLibrary() != null) ? getCurrentLibrary().getThemeSeparatorLineColor() : getResources().getColor(R.color.theme_separator_line_color);
	}

	protected int getThemeSingleIssueDownloaderBackgroundColor(){
		return (getCurrentLibrary() != null) ? getCurrentLibrary().getThemeSingleIssueDownloaderBackgroundColor() : getResources().getColor(R.color.theme_single_issue_downloader_background_color);
	}

	protected int getThemeSingleIssueDownloaderTextColor(){
		return (getCurrentLibrary() != null) ? getCurrentLibrary().getThemeSingleIssueDownloaderTextColor() : getResources().getColor(R.color.theme_single_issue_downloader_text_color);
	}

	protected int getThemeSingleIssueDownloaderButtonsColor(){
		return (getCurrentLibrary() != null) ? getCurrentLibrary().getThemeSingleIssueDownloaderButtonsColor() : getResources().getColor(R.color.theme_single_issue_downloader_buttons_color);
	}

	public boolean isActivityVisible() {
		return activityVisible;
	}

	protected void showErrorMessage(final String message) {

		// When the activity is not visible, no dialog is shown and the message is dropped.
		if (isActivityVisible()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(I18nUtils.getTranslatedResource(R.string.TR_ERROR));
			dialog.setMessage(message);
			dialog.setPositiveButton(
					I18nUtils.getTranslatedResource(R.string.TR_OK), null);
			dialog.show();
		}
	}

	protected void showErrorMessage(final String message,
			final DialogInterface.OnClickListener positiveButtonListener) {
		if (isActivityVisible()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(I18nUtils.getTranslatedResource(R.string.TR_ERROR));
			dialog.setMessage(message);
			// Because the dialog cannot be cancelled, the OK button and its listener are the only
			// way to close it.
			dialog.setCancelable(false);
			dialog.setPositiveButton(
					I18nUtils.getTranslatedResource(R.string.TR_OK),
					positiveButtonListener);
			dialog.show();
		}
	}

	protected void showInfoMessage(String message) {
		if (isActivityVisible()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(I18nUtils.getTranslatedResource(R.string.TR_AVISO));
			dialog.setMessage(message);
			dialog.setPositiveButton(
					I18nUtils.getTranslatedResource(R.string.TR_OK), null);
			dialog.show();
		}
	}

	protected String m_sFotoLocalPath;
	protected ProgressDialog pd;

	/**
	 * There is at most one progress dialog at a time; every show method first dismisses the
	 * previous one.
	 */
	private ProgressDialog currentDialog;
	/**
	 * Records whether currentDialog is a spinner or a horizontal bar, so
	 * changeProgressDialogProgress knows whether it can update the dialog in place.
	 */
	private int currentProgressStyle;

	public ProgressDialog getCurrentDialog() {
		return currentDialog;
	}

	protected void showProgressDialog(String sMessage) {
		if (currentDialog != null) {
			hideProgressDialog();
		}

		currentProgressStyle = ProgressDialog.STYLE_SPINNER;
		// Shows an indeterminate spinner with an empty title that the user can cancel.
		currentDialog = ProgressDialog.show(ActionBarBaseActivity.this, "",
				sMessage, true);
		currentDialog.setCancelable(true);
	}

	protected void showProgressDialog(String sMessage, boolean cancelable) {
		if (currentDialog != null) {
			hideProgressDialog();
		}

		currentProgressStyle = ProgressDialog.STYLE_SPINNER;
		currentDialog = ProgressDialog.show(ActionBarBaseActivity.this, "",
				sMessage, true);
		currentDialog.setCancelable(cancelable);
	}

	/**
	 * progress is a fraction scaled to a maximum of 100; for example, 0.375 gives Math.round(37.5)
	 * = 38.
	 */
	protected void showProgressDialog(String title, String message,
			float progress) {
		if (currentDialog != null) {
			hideProgressDialog();
		}

		currentProgressStyle = ProgressDialog.STYLE_HORIZONTAL;
		currentDialog = new ProgressDialog(this);
		currentDialog.setTitle(title);
		currentDialog.setMessage(message);
		currentDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		currentDialog.setCancelable(true);
		currentDialog.setMax(100);
		currentDialog.setProgress(Math.round(progress * 100));
		currentDialog.show();
	}

	/**
	 * A horizontal dialog that is already shown gets only a new message and progress value, and
	 * title is ignored. Otherwise a spinner, or no dialog at all, is replaced by a new horizontal
	 * dialog. Any exception is swallowed.
	 */
	protected void changeProgressDialogProgress(String title, String message,
			float progress) {
		try {
			if (currentDialog != null
					&& currentProgressStyle == ProgressDialog.STYLE_HORIZONTAL) {
				currentDialog.setMessage(message);
				currentDialog.setProgress(Math.round(progress * 100));
			} else {
				showProgressDialog(title, message, progress);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Dismiss errors are ignored, and the reference is cleared either way, so the next show starts
	 * fresh.
	 */
	protected void hideProgressDialog() {
		if (currentDialog != null) {
			try{currentDialog.dismiss();}catch(Exception e){}
			currentDialog = null;
		}
	}
}
