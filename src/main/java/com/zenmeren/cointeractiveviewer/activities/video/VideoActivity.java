/*
 * Plays, full screen, a video whose URI arrives as an intent extra, with a MediaController and an
 * action bar that the user shows and hides together by tapping the video. Other extras set the
 * background color, an optional title, the optional library load info used for action bar styling,
 * and whether a share item appears. Choosing that item runs ShareVideoAsyncTask, which grabs the
 * frame at the current playback position, saves it as a JPEG in the app's private files and sends
 * it through an ACTION_SEND intent. Each onResume sets the URI again and starts playback. Between
 * onResume and onPause the activity is registered as the application's current activity.
 */
package com.zenmeren.cointeractiveviewer.activities.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.ActionBarBaseActivity;
import com.zenmeren.cointeractiveviewer.activities.DeviceCommandActivityBroadcastReceiverHelper;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.utils.GenericUtils;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class VideoActivity extends ActionBarBaseActivity implements MediaPlayer.OnCompletionListener {

	public static final String EXTRA_VIDEO_URI = "EXTRA_VIDEO_URI";
	public static final String EXTRA_VIDEO_TITLE = "EXTRA_VIDEO_TITLE";
	public static final String EXTRA_SHOW_TITLE = "EXTRA_SHOW_TITLE";
	public static final String EXTRA_BACKGROUND_COLOR = "EXTRA_BACKGROUND_COLOR";
	public static final String EXTRA_SHARE_SCREENSHOT = "EXTRA_SHARE_SCREENSHOT";
	public static final String EXTRA_LIBRARY_LOAD_INFO = "EXTRA_LIBRARY_LOAD_INFO";
    private DeviceCommandActivityBroadcastReceiverHelper deviceCommandActivityBroadcastReceiverHelper;
	/**
	 * Read from EXTRA_SHARE_SCREENSHOT in onCreate; decides whether onCreateOptionsMenu adds the
	 * share item.
	 */
	private boolean m_enableShareScreenshot;
	private ProgressDialog m_progressDialog;
	private VideoView m_videoView;
	private ViewGroup m_buttonsContainer;
	/**
	 * Source for both playback and the frame extraction in ShareVideoAsyncTask.
	 */
	private Uri m_sVideoUri;
	private Library library;
	private LibraryLoadInfo libraryLoadInfo;
    private MediaController s_MediaController;
    private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so both calls come before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_video);
		
		// Load info is optional; action bar styling is applied only when it has a cached library,
		// and otherwise getCurrentLibrary returns null.
		libraryLoadInfo = getIntent().getParcelableExtra(EXTRA_LIBRARY_LOAD_INFO);
		if (libraryLoadInfo != null) {
			this.library = libraryLoadInfo.getCachedLibrary();
			if (this.library != null) {
				this.configureActionBarAppearance();
			}
		}
		
		this.m_videoView = (VideoView) this.findViewById(R.id.activity_video_video_view);
		this.m_videoView.setOnCompletionListener(this);
		// The listener reads s_MediaController, which is assigned further down in onCreate; that
		// is fine because touches can only arrive after onCreate returns.
		this.m_videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        // On finger lift: if the controller is hidden, the action bar appears first and
		        // the controller 300 ms later; if not, both are hidden.
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		        	if (!s_MediaController.isShown()) {
                        showActionBar();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                s_MediaController.show();
                            }
                        }, 300);
		        	} else {
		        		s_MediaController.hide();
                        hideActionBar();
		        	}
		        }
		        
		        // Consuming the event keeps VideoView's own touch handling from toggling the
		        // controller a second time.
		        return true;
			}
		});
		
	    this.s_MediaController = new MediaController(this);
		this.m_videoView.setMediaController(s_MediaController);
		
		final ViewGroup rootLayout = (ViewGroup) this.findViewById(R.id.activity_video_root_layout);
		// The default is opaque black when the caller passes no color.
		final int backgroundColor = this.getIntent().getIntExtra(EXTRA_BACKGROUND_COLOR, 0xFF000000);
		rootLayout.setBackgroundColor(backgroundColor);
		
		this.m_sVideoUri = (Uri) this.getIntent().getParcelableExtra(EXTRA_VIDEO_URI);		
		final boolean showTitle = this.getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, false);
		// The title text is used only when EXTRA_SHOW_TITLE is true; otherwise the title is set to
		// an empty string.
		this.setActionBarTitle(showTitle ? this.getIntent().getStringExtra(EXTRA_VIDEO_TITLE) : "");
		this.m_enableShareScreenshot = this.getIntent().getBooleanExtra(EXTRA_SHARE_SCREENSHOT, false);
		if ("CATALOG".equals(COInteractiveViewerApplication.getInstance().getLaunchMode())) {
			this.setUpButton(false);
		}
		// The screen starts with the action bar hidden; the first tap brings it back along with
		// the controller.
		this.hideActionBar();
		
		this.m_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	        public void onPrepared(MediaPlayer m) {
	        	// Once the video is prepared, the controls show for 1000 ms so the user sees they
	        	// exist.
	        	s_MediaController.show(1000);
	        }});
	}
	
	@Override
	public void onResume() {
		super.onResume();

        // Cleared again in onPause, so the application only sees this activity while it is in the
        // foreground.
        COInteractiveViewerApplication.getInstance().setCurrentActivity(this);
        this.loadVideo();
	}

    @Override
    public void onPause() {
        super.onPause();
        COInteractiveViewerApplication.getInstance().setCurrentActivity(null);
    }
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The share item is added only when enabled; returning true in both cases still displays
		// the menu.
		if (m_enableShareScreenshot){
			this.getMenuInflater().inflate(R.menu.menu_one_item, menu);
			final MenuItem groupMenuItemCategories = menu.findItem(R.id.action_single);	
			// Tints the share icon with the theme's toolbar color so it matches the action bar.
			final Bitmap icon = GenericUtils.changeResourceColor(this, R.drawable.ic_action_share, this.getThemeToolbarTintColor());
			groupMenuItemCategories.setIcon(new BitmapDrawable(this.getResources(), icon));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean handled;
		final int itemId = item.getItemId();

		if (itemId == R.id.action_single) {
			this.takeScreenshot();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	private void dismissProgress(){
		if (m_progressDialog!=null) {
			m_progressDialog.dismiss();
		}
	}	
	
	/**
	 * Calling start right after setVideoURI is allowed: VideoView records the request and begins
	 * playing once preparation finishes.
	 */
	public void loadVideo(){
		this.m_videoView.setVideoURI(m_sVideoUri);
		this.m_videoView.start();
	}
		
	@Override
	public Library getCurrentLibrary() {
		return this.library;
	}
	
	public void tooglePlayVideo() {
		if (this.m_videoView.isPlaying()) {
			this.m_videoView.stopPlayback();
		} else {
			this.m_videoView.resume();
		}
	}
	
	@Override
	public void onCompletion(final MediaPlayer mp) {
	}
	
	private void takeScreenshot() {
		final ShareVideoAsyncTask shareVideoAsyncTask	= new ShareVideoAsyncTask();
		shareVideoAsyncTask.execute( (Void[]) null );
	}
	
	/**
	 * doInBackground captures and saves the frame and records it in file; onPostExecute reads that
	 * field to build the share URI, so sharing only works after a successful capture.
	 */
	class ShareVideoAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private File file;
		@Override
		protected Boolean doInBackground(Void... params) {
			return extractImage();
		}
		
		private Boolean extractImage() {
			boolean success = true;
			
			FileOutputStream fos = null;
			try {
				final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	            retriever.setDataSource(VideoActivity.this, m_sVideoUri);

	            // Obtenemos el fotograma del video
	            LogUtils.d("Capturing screenshot at " + m_videoView.getCurrentPosition());
	            
	            // getFrameAtTime takes microseconds while the position is in milliseconds; for
	            // example, 2500 ms becomes 2,500,000 µs.
	            final android.graphics.Bitmap bitmap = retriever.getFrameAtTime(m_videoView.getCurrentPosition() * 1000L /* time is in ms */);
	            
				// Guardamos la captura en los archivos de la app; la app que la recibe la lee por el permiso del intent
	            final String screenshotName = String.format("screenshot-%d.jpg", new Date().getTime());
				// MODE_PRIVATE writes into the app's files directory; getFileStreamPath resolves
				// the same name to the File the FileProvider URI is built from.
				fos = VideoActivity.this.openFileOutput(screenshotName, Context.MODE_PRIVATE);
				
				file = VideoActivity.this.getFileStreamPath(screenshotName);
				
				// JPEG at quality 95; a null frame makes this call throw, which the catch turns
				// into a false result.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			} finally {
				// The stream is closed whether or not the capture succeeded; a failure on close is
				// only logged.
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
			return success;
		}
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Posted through the handler so the progress dialog appears on the UI thread before
			// the capture result arrives.
			VideoActivity.this.handler.post(new Runnable() {
                public void run() {
                    VideoActivity.this.showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_CAPTURANDO_PANTALLA));
                }
			});
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			
			VideoActivity.this.handler.post(new Runnable() {
                public void run() {
                    launchShareIntentSafely();
                }

                private void launchShareIntentSafely() {
                    // If the background capture failed, it is retried once on the UI thread, and
                    // the error message appears only if that second try also fails.
                    if (result) {
                        VideoActivity.this.hideProgressDialog();

                        launchShareIntent();
                    } else {
                        final boolean resultInForeground = extractImage();
                        if (resultInForeground) {
                            VideoActivity.this.hideProgressDialog();
                            launchShareIntent();
                        } else {
                            VideoActivity.this.hideProgressDialog();
                            VideoActivity.this.showErrorMessage(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_AL_CAPTURAR_LA_PANTALLA));
                        }
                    }
                }

                private void launchShareIntent() {
                    final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // Points at the file written into the app's files directory by extractImage,
                    // through the app's FileProvider; the grant lets the receiving app read it.
                    final Uri screenshotUri = FileProvider.getUriForFile(VideoActivity.this, getPackageName() + ".screenshots", file);

                    sharingIntent.setType("image/jpeg");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
                    // Without this grant, the app that receives the share could not open the
                    // FileProvider URI.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(sharingIntent);
                }
            });
		}
	}
}
