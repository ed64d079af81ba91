/*
 * Shows a web page in a WebView, taking the URL and display options from intent extras. Options
 * cover a back/forward/home bar, a custom title, zoom controls and a share action. Links prefixed
 * "external" are handed to another app through ACTION_VIEW, and links prefixed "internal" open a
 * new instance of this activity with the same options. Each load goes through loadURL: it either
 * shows a progress dialog that onPageFinished dismisses, or shows a no-connection panel with a
 * retry button when a network URL is requested offline. Sharing sends the URL as text, or for file
 * URLs captures the WebView to a private JPEG in a background task and shares it through
 * FileProvider.
 */
package com.zenmeren.cointeractiveviewer.activities.browser;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.BaseCatalogActivity;
import com.zenmeren.cointeractiveviewer.activities.DeviceCommandActivityBroadcastReceiverHelper;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;
import com.zenmeren.cointeractiveviewer.utils.GenericUtils;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.NetworkUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class BrowserActivity extends BaseCatalogActivity {
	
	protected static final int REQUEST_CODE_SCAN_ORIGEN = 100 + 1;
	
	/**
	 * Intent keys read in onCreate; all except EXTRA_TITLE and EXTRA_SHOW_TITLE are also re-sent
	 * when an internal link opens a new instance, so a new option may need adding in both places.
	 */
	public static final String EXTRA_URL = "EXTRA_URL";
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_SHOW_TITLE = "EXTRA_SHOW_TITLE";
	public static final String EXTRA_SHOW_NAVIGATION_BAR = "EXTRA_SHOW_NAVIGATION_BAR";
	public static final String EXTRA_FORCE_INTERNET_CONNECTION = "EXTRA_FORCE_INTERNET_CONNECTION";
	public static final String EXTRA_SHOW_ANDROID_ZOOM_CONTROLS = "EXTRA_SHOW_ANDROID_ZOOM_CONTROLS";
	public static final String EXTRA_SHARE_SCREENSHOT = "EXTRA_SHARE_SCREENSHOT";
	public static final String EXTRA_LIBRARY_LOAD_INFO = "EXTRA_LIBRARY_LOAD_INFO";
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();

	private DeviceCommandActivityBroadcastReceiverHelper deviceCommandActivityBroadcastReceiverHelper;
	
	private ProgressDialog m_progressDialog;
	private ImageButton m_buttonBack;
	private ImageButton m_buttonNext;
	private ImageButton m_buttonsHome;
	private ViewGroup m_buttonsContainer;
	private WebView m_webView;
	/**
	 * Set once from the intent and never updated on navigation, so home, share and isFileUrl
	 * always use the starting URL rather than the page currently shown.
	 */
	private String m_sURL;
	private boolean m_enableShareScreenshot;
	/**
	 * When true, even file URLs go through the network check in loadURL.
	 */
	private boolean forceInternetConnection;
	
	private LibraryLoadInfo libraryLoadInfo;
	
	private ViewGroup noConnectionLayout;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_browser);

		// These three fields are not declared in this class; this activity fills them with views
		// from its own layout.
		progressBar = (ProgressBar) findViewById(R.id.browser_download_progress);
		txtSize = (TextView) findViewById(R.id.browser_download_size);
		downloadContainer = (ViewGroup) findViewById(R.id.browser_download_progress_container);
		m_webView = (WebView) findViewById(R.id.activity_browser_webview);
		m_sURL = getIntent().getStringExtra(EXTRA_URL);
		m_enableShareScreenshot = getIntent().getBooleanExtra(EXTRA_SHARE_SCREENSHOT, false);
		m_buttonsContainer = (ViewGroup) findViewById(R.id.activity_browser_buttons_container);
		
		m_buttonBack = (ImageButton) findViewById(R.id.activity_browser_button_back);
		m_buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_webView.goBack();				
			}
		});
		
		m_buttonNext = (ImageButton) findViewById(R.id.activity_browser_button_next);
		m_buttonNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_webView.goForward();				
			}
		});
		
		m_buttonsHome = (ImageButton) findViewById(R.id.activity_browser_button_home);
		m_buttonsHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadURL();
			}
		});

		final boolean showNavigationBar = getIntent().getBooleanExtra(EXTRA_SHOW_NAVIGATION_BAR, false);
		final boolean showAndroidZoomControls = getIntent().getBooleanExtra(EXTRA_SHOW_ANDROID_ZOOM_CONTROLS, false);
		forceInternetConnection = getIntent().getBooleanExtra(EXTRA_FORCE_INTERNET_CONNECTION, false);
		libraryLoadInfo = (LibraryLoadInfo) getIntent().getParcelableExtra(EXTRA_LIBRARY_LOAD_INFO);
		
		// The library comes only from the passed load info; the action bar appearance is
		// configured only when a cached library exists.
		if (libraryLoadInfo != null) {
			library = libraryLoadInfo.getCachedLibrary();
			if (library != null) {
				configureActionBarAppearance();
			}
		}
		
		m_buttonsContainer.setVisibility(showNavigationBar ? View.VISIBLE : View.GONE);

		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setUseWideViewPort(true);
		m_webView.getSettings().setLoadWithOverviewMode(true);
		
		m_webView.getSettings().setBuiltInZoomControls(showAndroidZoomControls);
		m_webView.getSettings().setSupportZoom(true);

		m_webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Returning true tells the WebView the URL was dealt with here, so it does not
				// load it; false lets the WebView load it itself.
				boolean handled = true;
				
				if (url.startsWith("external")) {
					// The "external" text is removed and the rest is parsed as the URI offered to
					// whichever app handles ACTION_VIEW.
					Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url.replace("external", "")));
					startActivity(viewIntent);
				} else if (url.startsWith("internal")) {
					// The child instance gets the same bar, zoom, share, connection and library
					// options but no title extras, so EXTRA_SHOW_TITLE reads false there and its
					// title is blanked.
					Intent intent = new Intent(BrowserActivity.this, BrowserActivity.class);
					intent.putExtra(EXTRA_URL, url.replace("internal", ""));
					intent.putExtra(EXTRA_SHOW_NAVIGATION_BAR, showNavigationBar);
					intent.putExtra(EXTRA_SHOW_ANDROID_ZOOM_CONTROLS, showAndroidZoomControls);
					intent.putExtra(EXTRA_SHARE_SCREENSHOT, m_enableShareScreenshot);
					intent.putExtra(EXTRA_FORCE_INTERNET_CONNECTION, forceInternetConnection);
					if (libraryLoadInfo != null) {
						intent.putExtra(EXTRA_LIBRARY_LOAD_INFO, libraryLoadInfo);
					}
					startActivity(intent);
				} else {
					handled = false;
				}
				
				return handled;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				
				// The only place the back/forward buttons are refreshed, so their enabled state
				// follows each finished page load.
				dismissProgress();
				refreshButtons();
			}
		});
		
		final boolean showTitle = getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, false);
		
		// With an EXTRA_TITLE, a custom action bar view shows it in the toolbar tint colour;
		// without one, the action bar's existing title is re-applied; with showTitle false, the
		// title is blanked.
		if (showTitle) {
			if (getIntent().getStringExtra(EXTRA_TITLE) != null) {
		        View view = getLayoutInflater().inflate(R.layout.abs_layout, null);
		        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
		        getCustomActionBar().setCustomView(view, layoutParams);
		        getCustomActionBar().setDisplayShowCustomEnabled(true);

				TextView textviewTitle = (TextView) view.findViewById(R.id.actionbar_textview);
				textviewTitle.setTextColor(getThemeToolbarTintColor());
				SpannableString s = new SpannableString(getIntent().getStringExtra(EXTRA_TITLE));
	            // The colour span covers the whole string, from 0 to its length, with no span
	            // flags.
	            s.setSpan(new ForegroundColorSpan(getThemeToolbarTintColor()), 0, s.length(), 0);
	            textviewTitle.setText(s);
			} else if (getActionBar().getTitle() != null) {
				setActionBarTitle(getActionBar().getTitle().toString());
			}
		} else {
			setActionBarTitle("");
		}
		
		noConnectionLayout = (ViewGroup) findViewById(R.id.activity_browser_no_connection_layout);
		
		TextView noConnectionTitle = (TextView) findViewById(R.id.activity_browser_no_connection_title);
		noConnectionTitle.setText(I18nUtils.getTranslatedResource(R.string.TR_NECESITAS_CONEXION_INTERNET));
		
		Button retryButton = (Button) findViewById(R.id.activity_browser_no_connection_retry_button);
		retryButton.setText(I18nUtils.getTranslatedResource(R.string.TR_REINTENTAR));
		retryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadURL();
			}
		});
		
		loadURL();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled;
		
		// Back first walks the WebView's history; only when no page is left does the key go to the
		// superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (m_webView.canGoBack()) {
				m_webView.goBack();
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
			
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		
		return handled;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item is added only when EXTRA_SHARE_SCREENSHOT was true; true is returned
		// either way.
		if (m_enableShareScreenshot) {
			getMenuInflater().inflate(R.menu.menu_one_item, menu);
			final MenuItem item = menu.findItem(R.id.action_single);
			final Bitmap icon = GenericUtils.changeResourceColor(this, R.drawable.ic_action_share, getThemeToolbarTintColor());
			item.setIcon(new BitmapDrawable(getResources(), icon));
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		COInteractiveViewerApplication.getInstance().setCurrentActivity(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		COInteractiveViewerApplication.getInstance().setCurrentActivity(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		boolean handled;
		
		if (id == R.id.action_single) {
			// A file URL is shared as a screenshot image; any other URL is sent as plain text.
			if (isFileUrl()) {
				takeScreenshot();
			} else {
				shareUrl();
			}
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	private boolean isFileUrl() {
		return m_sURL.startsWith("file:");
	}

	private void takeScreenshot() {
		
		new SharePageAsyncTask().execute();
	}

	private void shareUrl() {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, m_sURL);
		startActivity(intent);
	}
	
	private void dismissProgress() {
		if (m_progressDialog != null) m_progressDialog.dismiss();
	}

	public void loadURL() {
		
		if (!StringUtils.isEmpty(m_sURL)) {
			// Clearing history makes each load, including home and retry, start with an empty back
			// list.
			m_webView.clearHistory();
			
			// Local files load without a network check unless forceInternetConnection is set;
			// every other case needs a network.
			if (isFileUrl() && !forceInternetConnection) {
				// The dialog is indeterminate and cancelable, and each load stores a new dialog in
				// m_progressDialog for dismissProgress to close.
				m_progressDialog = ProgressDialog.show(this, "", I18nUtils.getTranslatedResource(R.string.TR_CARGANDO), true, true);
				m_webView.loadUrl(m_sURL);
				m_webView.setVisibility(View.VISIBLE);
				
				noConnectionLayout.setVisibility(View.GONE);
			} else {
				
				// When offline, the WebView is hidden and the retry panel shown; nothing loads
				// until retry calls loadURL again.
				if (!NetworkUtils.isNetworkAvailable(this)) {
					m_webView.setVisibility(View.GONE);
					noConnectionLayout.setVisibility(View.VISIBLE);
				} else {
					m_progressDialog = ProgressDialog.show(this, "", I18nUtils.getTranslatedResource(R.string.TR_CARGANDO), true, true);
					m_webView.loadUrl(m_sURL);
					m_webView.setVisibility(View.VISIBLE);
					noConnectionLayout.setVisibility(View.GONE);
				}
				
			}
			
			// For a single-issue app, the first direct valid catalog is selected before checking
			// for updates; get(0) throws if that list is empty.
			if (library != null && library.isSingleIssueApp()) {
				libraryCatalog = library.getDirectValidCatalogs().get(0);
				
				checkUpdates();
			}
		}
	}
	
	@Override
	public Library getCurrentLibrary() {
		return library;
	}
	
	/**
	 * Keeps the bar's back and next buttons matching what the WebView history allows.
	 */
	public void refreshButtons() {
		
		m_buttonBack.setEnabled(m_webView.canGoBack());
		m_buttonNext.setEnabled(m_webView.canGoForward());
	}
	
	@Override
	protected void customizeUIWithLibraryInfo() {
		// Drops the cached load info and re-reads the library, which must then be non-null with at
		// least one valid catalog, or the next lines throw.
		libraryLoadInfo.clearCacheInfo();
		library = libraryLoadInfo.getCachedLibrary();
		
		libraryCatalog = library.getDirectValidCatalogs().get(0);
	}
	
	@Override
	protected void reloadLibrary() {
		
		// Same refresh as customizeUIWithLibraryInfo, followed by a page reload, which may call
		// checkUpdates again.
		libraryLoadInfo.clearCacheInfo();
		library = libraryLoadInfo.getCachedLibrary();
		
		libraryCatalog = library.getDirectValidCatalogs().get(0);
		
		loadURL();
	}
	
	// Async tasks.

	class SharePageAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Written by extractImage and read by launchShareIntent, so it is set only once a capture
		 * has reached the file-opening step.
		 */
		private File file;
		
		@Override
		protected Boolean doInBackground(Void... params) {

			return extractImage();
		}
		
		private Boolean extractImage() {
			
			FileOutputStream fos = null;
			
			try {
				final Bitmap bitmap = COIUIUtils.getBitmapFromView(m_webView);
				// The epoch-millisecond timestamp gives each capture a new name; for example, a
				// time of 1234 yields "screenshot-1234.jpg".
				final String fileName = String.format("screenshot-%d.jpg", new Date().getTime());
				// Opens the file in the app's private files directory; getFileStreamPath returns
				// the File for that same name, which the share step needs.
				fos = BrowserActivity.this.openFileOutput(fileName, Context.MODE_PRIVATE);
				file = BrowserActivity.this.getFileStreamPath(fileName);
				// JPEG quality is 95 on a 0–100 scale.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including in capture or compression, makes the task report false so
				// onPostExecute tries again.
				return false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute already runs on the UI thread; posting defers showing the dialog to a
			// later message.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_CAPTURANDO_PANTALLA));
				}
			});
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (result) {
						hideProgressDialog();
						launchShareIntent();
					} else {
						// Lo intentamos en primer plano
						final boolean resultInForeground = extractImage();
						if (resultInForeground) {
							hideProgressDialog();
							launchShareIntent();
						} else {
							hideProgressDialog();
							showErrorMessage(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_AL_CAPTURAR_LA_PANTALLA));				
						}
					}					
				}

				private void launchShareIntent() {
					final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					// The authority is the package name plus ".screenshots"; FileProvider throws
					// if no provider is configured for that authority or if it does not cover the
					// file's directory.
					final Uri screenshotUri = FileProvider.getUriForFile(BrowserActivity.this, getPackageName() + ".screenshots", file);
					sharingIntent.setType("image/jpeg");
					sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
					// Lets the receiving app read the content URI without broader storage access.
					sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					BrowserActivity.this.startActivity(sharingIntent);
				}
			});
		}
	}

	
}
