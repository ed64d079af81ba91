/*
 * Shows a web page inside a catalog page, from either a local file or a remote URL, with
 * JavaScript, DOM storage and optional zoom turned on. The page is loaded lazily: `contentsLoaded`
 * records whether the real page is shown, so becoming visible loads it and any other visibility
 * swaps in about:blank. Taps on links go through the `WebViewClient`. Action-button links go to
 * the link listener, links prefixed "external" and PDF links go to another app, links prefixed
 * "internal" open `BrowserActivity`, and anything else loads in place. When a design width is
 * known, the initial scale makes that width fill the view. For URLs, a background fetch can turn
 * this on later when the page declares a width viewport.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmeren.cointeractiveviewer.activities.browser.BrowserActivity;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.IDisposableView;
import com.zenmeren.commons.utils.HttpUtils;
import com.zenmeren.commons.utils.LogUtils;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PageBrowserItemView extends WebView implements IDisposableView {

	private File localFile;
	
	/**
	 * Remote page. When set, `loadContents` loads it in preference to `localFile`, and a host
	 * lookup failure under it hides the view.
	 */
	private String url;
	
	/**
	 * True while the real page is shown rather than about:blank, so repeated visibility changes
	 * neither reload nor re-blank it.
	 */
	private boolean contentsLoaded;

	/**
	 * The page's design width in pixels, used as the divisor of the view width when computing the
	 * initial scale.
	 */
	private Integer htmlWidth;
	
	private IPageBrowserItemViewLinkListener linkListener;
	
	/**
	 * For a URL view created with this false, `manageHtmlAutoAdapt` may set it to true from its
	 * background thread.
	 */
	private boolean autoAdaptSize;

	private boolean allowZoom;

	/**
	 * Last laid-out width. It stays 0 until the first size change, and `updateInitialScale` does
	 * nothing while it is 0.
	 */
	private int onSizeChangedWidth;

	private boolean enableTransparency;

	/**
	 * Bound to the thread that constructed the view, so posts from `WebView` callbacks and the
	 * fetch thread run there.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Set once a PDF request has been handed to another app. After that, neither `freeResources`
	 * nor `clearContents` blanks the page.
	 */
	private boolean skipClearResources = false;

	@SuppressLint("SetJavaScriptEnabled")
	public PageBrowserItemView(Context context, File localFile, Integer htmlWidth, boolean autoAdaptSize, boolean allowZoom, boolean enableTransparency) {
		super(context);
		this.localFile = localFile;
		this.htmlWidth = htmlWidth;
		this.autoAdaptSize = autoAdaptSize;
		this.allowZoom = allowZoom;
		this.enableTransparency = enableTransparency;
		
		loadWebViewContents();

	}

	@SuppressLint("SetJavaScriptEnabled")
	public PageBrowserItemView(Context context, String url, Integer htmlWidth, boolean autoAdaptSize, boolean allowZoom) {
		super(context);
		
		this.url = url;
		this.htmlWidth = htmlWidth;
		this.autoAdaptSize = autoAdaptSize;
		this.allowZoom = allowZoom;
		
		loadWebViewContents();
	}
	
	public IPageBrowserItemViewLinkListener getLinkListener() {
		return linkListener;
	}

	public void setLinkListener(IPageBrowserItemViewLinkListener linkListener) {
		this.linkListener = linkListener;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		// The width is stored before rescaling so that `updateInitialScale` sees the new size.
		onSizeChangedWidth = w;
		updateInitialScale();
		super.onSizeChanged(w, h, ow, oh);
	}
	
	private void updateInitialScale() {
		if (	htmlWidth!=null && 
				autoAdaptSize &&
				onSizeChangedWidth!=0) {
			// The scale is the view width over the design width, passed as a percentage: for
			// example, 768 / 1024 = 0.75 gives `setInitialScale(75)`.
			Double scale = ((double)onSizeChangedWidth) / ((double)(int)htmlWidth);
			setInitialScale((int)((double)scale*100));
		}
	}

	@SuppressLint("NewApi")
	private void loadWebViewContents() {
		// All settings and clients are installed before the final `loadContents`, so the first
		// load already uses them.
		getSettings().setJavaScriptEnabled(true);
		
		getSettings().setSupportZoom(allowZoom);
		getSettings().setBuiltInZoomControls(allowZoom);
		
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		
		getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
	    getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	    
	    String databasePath = getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
	    getSettings().setDatabasePath(databasePath);

	    getSettings().setDomStorageEnabled(true);
	    getSettings().setDatabaseEnabled(true);
	    
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowContentAccess(true);
        
        // These two setters exist only from API 16.
        if (Build.VERSION.SDK_INT>=16) {
        	getSettings().setAllowFileAccessFromFileURLs(true);
            getSettings().setAllowUniversalAccessFromFileURLs(false);	        
        }
	    
		if (enableTransparency){
		    // A fully transparent background. `setLayerType` exists only from API 11, hence the
		    // guard.
		    setBackgroundColor(0x00000000);
		    if (Build.VERSION.SDK_INT>=11) setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
	    
	    WebChromeClient webChromeClient = new WebChromeClient() {
	        @Override
	        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
	                long quota, 
	                long estimatedDatabaseSize, 
	                long totalQuota, 
	                WebStorage.QuotaUpdater quotaUpdater) {
	            // Grants twice the estimated size; for example, an estimate of 5 MB is allowed 10
	            // MB.
	            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
	        }
		};
	    
	    setWebChromeClient(webChromeClient);
	    
		setWebViewClient(new WebViewClient() {
			
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public WebResourceResponse shouldInterceptRequest(
					WebView view, final WebResourceRequest request) {
				
				// This callback runs off the UI thread, so starting the activity is posted to the
				// handler. Returning the default response lets the `WebView` still request the PDF
				// itself.
				if (request.getUrl()!=null && request.getUrl().toString().endsWith(".pdf")) {
					handler.post(new Runnable() {
						public void run() {
							
							skipClearResources = true;
							
							Intent i = new Intent(Intent.ACTION_VIEW,request.getUrl());
							getContext().startActivity(i);
						}
					});
				}
				
				return super.shouldInterceptRequest(view, request);
			}
			
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
	        	
	        	if (url.startsWith("cointeractive://actionbutton/")) {
	        		final String buttonName = url.replace("cointeractive://actionbutton/", "");
	    	        
	    	        if (linkListener!=null) {
						handler.post(new Runnable() {
							public void run() {
								linkListener.processActionsForButton(PageBrowserItemView.this, buttonName);
							}
						});
		    	        
	    	        }
	    	        
	        	} else {
	            	if (url.startsWith("external")) {
	            		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url.replace("external", "")));
	            		getContext().startActivity(i);
	            	} else if (url.endsWith(".pdf")) {
	            		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
	            		getContext().startActivity(i);
	            	} else if (url.startsWith("internal")) {
	            		// Opens the in-app browser with its navigation bar and without screenshot
	            		// sharing.
	            		Intent i = new Intent(getContext(), BrowserActivity.class);
	            		i.putExtra("EXTRA_URL", url.replace("internal", ""));
	            		i.putExtra("EXTRA_SHOW_NAVIGATION_BAR", true);
	            		i.putExtra("EXTRA_SHARE_SCREENSHOT", false);
	            		getContext().startActivity(i);
	            	} else loadUrl(url);
	        	}
	            
	            // Always returns true, so the `WebView` never navigates on its own. Plain links
	            // reach it only through the `loadUrl` call above.
	            return true;
	            
	        }
	        
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On a failed host lookup for the configured page, hiding the view also blanks it
				// through `setVisibility`.
				if (errorCode==WebViewClient.ERROR_HOST_LOOKUP && url!=null && failingUrl.startsWith(url)) setVisibility(View.GONE);
				
				LogUtils.d(description + " " + failingUrl);
			}
	        
			@Override
			public void onPageFinished(WebView view, String pageUrl) {
				super.onPageFinished(view, pageUrl);
			}
	        
		});

		this.loadContents();
	}
	
	@Override
	public void freeResources() {
		// Leaves the page loaded once a PDF has been handed off.
		if (!skipClearResources) clearContents();
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		// Both INVISIBLE and GONE blank the page.
		if (visibility == View.VISIBLE) {
			this.loadContents();
		} else this.clearContents();

	}

	private void clearContents() {

		if (!skipClearResources && contentsLoaded) {
			contentsLoaded = false;
			// Blanking, rather than destroying the view, keeps it reusable: the next
			// `loadContents` reloads the real page.
			this.loadUrl("about:blank");
		}
	}
	
	private void loadContents() {
		
		if (!contentsLoaded) {
			// The flag is set before loading, so a reentrant call does not load twice.
			contentsLoaded = true;

			// Se se configuro a URL, carga-se
			if (url!=null) {
				this.loadUrl(url);
				
				// Only URL pages without auto-adapt are probed for a viewport width.
				if (!autoAdaptSize) manageHtmlAutoAdapt();				
			} else if (localFile!=null) this.loadUrl("file:///" + localFile.getAbsolutePath());
			
		}
		
	}
	
	private void manageHtmlAutoAdapt() {
		
		if (url!=null) {
			// The fetch runs on its own thread because blocking network I/O on the main thread is
			// not allowed on Android.
			final Thread t = new Thread() {
				public void run() {
					String contents = getHtml(url);
					
					// Skips the change if the page was blanked during the fetch. The match is
					// literal, so the quoting and spacing must appear exactly as written.
					if (	contentsLoaded && 
							contents!=null &&
							contents.contains("name=\"viewport\" content=\"width")) {
						autoAdaptSize = true;
						try {
							// `updateInitialScale` runs on the handler's thread, and any exception
							// there is dropped.
							handler.post(new Runnable() {
								public void run() {
									try {
										updateInitialScale();
									} catch (Exception e) {
										// Do nothing
									}
								}
							});
						} catch (Exception e) {}
					}
				}
			};
			t.start();
		}
		
	}

	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stops parent views from taking over this view's gestures, so scrolling and zooming stay
		// inside the page.
		requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(event);
	}
	
	/**
	 * Returns the response body as text, or null when there is no entity or the request fails.
	 * Every path leaves the loop after one attempt.
	 */
	private String getHtml(String url) {
		
		String pageHTML = null;

		//Create a new HttpClient and GET request
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = HttpUtils.createDefaultGet(url);

		ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

			public String handleResponse(
					final HttpResponse response) throws ClientProtocolException, IOException {
				HttpEntity entity = response.getEntity();
				return entity != null ? EntityUtils.toString(entity) : null;
			}

		};
		
		while(pageHTML==null) {
			try {
			    pageHTML = httpclient.execute(httpget, responseHandler); //will hold your website HTML
			    break;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		
		return pageHTML;
	}
	
	
}
