/*
 * Plays a page's video in place of a centred play button. When playback starts, its child views
 * are torn down and rebuilt in a host layout: the container itself inline, or the root container
 * in full screen. The video view is added there, plus stop and full-screen buttons unless the
 * item's controls style is NONE. Stopping destroys the video, restores the play button in the
 * container, puts back the layout params saved on entering full screen, and notifies the listener.
 * currentParentRelativeLayout decides where each add method puts its view, so it must be set
 * before those methods are called.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.catalog.ZoomableAbsoluteLayout;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.IDisposableView;
import com.zenmeren.cointeractiveviewer.model.Size;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.VideoControlsStyleType;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageVideoItem;
import com.zenmeren.commons.utils.LogUtils;

public class VideoContainerView extends RelativeLayout implements IDisposableView {

    /**
     * Used only to delay the dimension refresh after an orientation change.
     */
    private Handler handler;
    private ImageButton playButton;
    private ImageButton stopButton;
    private ImageButton fullScreenButton;
    /**
     * This is null while no video is loaded; playVideo creates it and stopVideo, destroyViews and
     * freeResources drop it.
     */
    private MyVideoView videoView;
    private PageVideoItem pageVideoItem;
    private ViewGroup parentContainerView;
    private RelativeLayout rootContainerView;
    /**
     * This is either this view or rootContainerView; every add method attaches to it, and
     * MyVideoView's cast to RelativeLayout.LayoutParams relies on both being RelativeLayouts.
     */
    private RelativeLayout currentParentRelativeLayout;
    private IVideoContainerViewListener listener;
    /**
     * Set only by enterFullScreen and exitFullScreen; the full-screen button reads it to choose
     * between stopping and restarting in full screen.
     */
    private boolean inFullScreen;
    /**
     * These are this view's params from before full screen. The cast in enterFullScreen requires
     * this view to sit in an AbsoluteLayout, otherwise it throws ClassCastException.
     */
    private AbsoluteLayout.LayoutParams parentLastLayoutParams;

    public VideoContainerView(Context context, PageVideoItem pageVideoItem, Size screenMetrics, ViewGroup parentContainerView, RelativeLayout rootContainerView, IVideoContainerViewListener listener) {
        super(context);
        handler = new Handler();
        this.pageVideoItem = pageVideoItem;
        this.parentContainerView = parentContainerView;
        this.rootContainerView = rootContainerView;
        this.listener = listener;
        // Clickable so that super.onTouchEvent, reached only while a video plays, consumes the
        // touch events.
        setClickable(true);
        setBackgroundColor(0);
        prepareVideoContainerView();
    }

    public PageVideoItem getPageVideoItem() {
        return pageVideoItem;
    }

    /**************************************************************/
    /* VIEW CREATION */
    /**************************************************************/

    /**
     * First method invoked to prepare the view
     */
    private void prepareVideoContainerView() {
        // The container starts out hosting its own controls.
        currentParentRelativeLayout = this;
        addPlayButton();
    }

    /**
     * Add the play button to the current parent layout
     */
    private void addPlayButton() {
        // Unlike the other add methods this always creates a new button with no null check, so the
        // old one must be removed first, as stopVideo does through destroyViews.
        playButton = new ImageButton(getContext());
        playButton.setScaleType(ImageView.ScaleType.FIT_START);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        playButton.setImageResource(R.drawable.coi_play_video_button);
        playButton.setScaleType(ImageView.ScaleType.FIT_START);
        playButton.setBackgroundColor(0);
        // Width and height both use play_button_width, giving a square button.
        RelativeLayout.LayoutParams playButtonLayoutParams = new RelativeLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.play_button_width), getContext().getResources().getDimensionPixelSize(R.dimen.play_button_width));
        playButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        playButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        currentParentRelativeLayout.addView(playButton, playButtonLayoutParams);
    }

    /**
     * Add the stop button to the current parent layout.
     */
    private void addStopButton() {
        // Only one stop button exists until destroyViews clears this field.
        if (stopButton == null) {
            stopButton = new ImageButton(getContext());
            stopButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopVideo();
                }
            });
            stopButton.setImageResource(R.drawable.coi_close_video_button);
            stopButton.setScaleType(ImageView.ScaleType.FIT_START);
            stopButton.setBackgroundColor(0);

            LogUtils.d("Stop Width: " + getContext().getResources().getDimensionPixelSize(R.dimen.stop_button_width));
            LogUtils.d("Play Width: " + getContext().getResources().getDimensionPixelSize(R.dimen.play_button_width));

            RelativeLayout.LayoutParams stopButtonLayoutParams = new RelativeLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.stop_button_width), getContext().getResources().getDimensionPixelSize(R.dimen.stop_button_width));
            stopButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            stopButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            currentParentRelativeLayout.addView(stopButton, stopButtonLayoutParams);
        }
    }

    /**
     * Adds the fullScreen button to the current layout
     */
    private void addFullScreenButton() {
        if (fullScreenButton == null) {
            fullScreenButton = new ImageButton(getContext());
            fullScreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In full screen a tap stops the video, and stopVideo also leaves full screen;
                    // otherwise the video restarts from the beginning in full screen.
                    if (inFullScreen) {
                        stopVideo();
                    } else {
                        playVideo(true);
                    }
                }
            });
            fullScreenButton.setImageResource(R.drawable.coi_enter_fullscreen);
            fullScreenButton.setScaleType(ImageView.ScaleType.FIT_START);
            fullScreenButton.setBackgroundColor(0);
            // This reuses the stop button's square size, pinned to the bottom right.
            RelativeLayout.LayoutParams stopButtonLayoutParams = new RelativeLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.stop_button_width), getContext().getResources().getDimensionPixelSize(R.dimen.stop_button_width));
            stopButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            stopButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            currentParentRelativeLayout.addView(fullScreenButton, stopButtonLayoutParams);
        }
    }

    /**
     * Add the video view to the current parent layout.
     */
    public void createVideoView() {
        if (videoView == null) {
            videoView = new MyVideoView(getContext());
            videoView.setVideoPath(pageVideoItem.getVideoFile().getAbsolutePath());
            videoView.requestLayout();
            videoView.requestFocus();
            // A MediaController is attached only when the item's controls style is not NONE.
            if (!pageVideoItem.getVideoControlsStyle().equals(VideoControlsStyleType.NONE)) {
                videoView.setMediaController(new MediaController(getContext()));
            }
            // The video view has no layout params yet here, so only the forced measure size is
            // stored. Example: an item width of 400 at zoom 1.5 gives 600.
            setDefaultDimensions();
            videoView.setBackgroundColor(0);
            videoView.seekTo(1);
            // The view still takes the size forced in MyVideoView.onMeasure; a later
            // setDimensionsAndLayoutParams call overwrites these MATCH_PARENT values.
            RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            currentParentRelativeLayout.addView(videoView, videoLayoutParams);
            // The checks run in order: a looping item restarts and never stops on its own, a
            // hidden item is stopped and made invisible, and a full-screen one is stopped. A
            // visible inline non-looping video stays on its last frame.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (pageVideoItem.isLoop()) {
                        videoView.seekTo(0);
                        videoView.start();
                    } else if (pageVideoItem.isHidden()) {
                        stopVideo();
                        // in the method stopVideo() the view can be visible or gone, we want it to be invisible no matter what
                        VideoContainerView.this.setVisibility(View.INVISIBLE);
                    } else if (inFullScreen) {
                        stopVideo();
                    }

                }
            });
        }
    }

    /**
     * Removes the video view and the buttons from their parents.
     */
    public void destroyViews() {
        // Each removal casts the parent to ViewGroup, so each non-null view must still be attached
        // here. Nulling the fields lets the add methods create fresh views later.
        if (videoView != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
            videoView = null;
        }

        if (playButton != null) {
            ((ViewGroup) playButton.getParent()).removeView(playButton);
            playButton = null;
        }

        if (stopButton != null) {
            ((ViewGroup) stopButton.getParent()).removeView(stopButton);
            stopButton = null;
        }

        if (fullScreenButton != null) {
            ((ViewGroup) fullScreenButton.getParent()).removeView(fullScreenButton);
            fullScreenButton = null;
        }
    }

    /**
     * Set the dimensions of the video view according to the zoom level.
     */
    private void setDefaultDimensions() {
        // The zoom comes from the static ZoomableAbsoluteLayout.getCurrentZoom, read at call time.
        if (videoView != null && pageVideoItem != null) {
            videoView.setDimensionsAndLayoutParams(Math.round(pageVideoItem.getWidth().getValue() * ZoomableAbsoluteLayout.getCurrentZoom()), Math.round(pageVideoItem.getHeight().getValue() * ZoomableAbsoluteLayout.getCurrentZoom()));
        }
    }

    /**************************************************************/
    /* PLAY / STOP VIDEO */
    /**************************************************************/

    /**
     * Makes the view visible and starts the video, in full screen if the item
     * asks for it.
     */
    public void playVideo() {
        setVisibility(View.VISIBLE);
        playVideo(pageVideoItem.isFullScreen());
    }

    /**
     * The host must be chosen before createVideoView, because that method adds the video view to
     * currentParentRelativeLayout.
     */
    public void playVideo(boolean playInFullScreen) {
        if (playInFullScreen && listener != null) {
            listener.videoWillStartFullScreen(VideoContainerView.this);
        }


        // This also removes and nulls the play button, stop button and full-screen button, so the
        // checks below see fresh state.
        destroyViews();
        if (playInFullScreen) {
            currentParentRelativeLayout = rootContainerView;
        } else {
            currentParentRelativeLayout = this;
        }
        createVideoView();
        if (playInFullScreen) {
            // This must come after createVideoView, because refreshDimensions calls
            // videoView.setDimensionsAndLayoutParams.
            enterFullScreen();
        }
        if (!VideoControlsStyleType.NONE.equals(pageVideoItem.getVideoControlsStyle())) {
            // stop button
            if (stopButton == null) {
                addStopButton();
            } else {
                stopButton.setVisibility(View.VISIBLE);
            }
            // full screen button
            if (!pageVideoItem.isFullScreen()) {
                if (fullScreenButton == null) {
                    addFullScreenButton();
                } else {
                    fullScreenButton.setVisibility(View.VISIBLE);
                }
                // The icon shows the action the next tap will perform.
                if (playInFullScreen) {
                    fullScreenButton.setImageResource(R.drawable.coi_exit_fullscreen);
                } else {
                    fullScreenButton.setImageResource(R.drawable.coi_enter_fullscreen);
                }
            }
        }
        if (playButton != null) {
            playButton.setVisibility(View.INVISIBLE);
        }
        videoView.setVisibility(View.VISIBLE);
        // Playback always restarts from the start, even if the video was paused.
        videoView.seekTo(0);
        videoView.start();
        if (listener != null) {
            // inFullScreen was set by enterFullScreen above, when full screen was requested.
            listener.videoStarted(this, inFullScreen);
        }
    }

    /**
     * Stop the video play
     */
    public void stopVideo() {
        // This does nothing when no video is loaded, so the listener is notified only for a real
        // stop.
        if (videoView != null) {
            videoView.seekTo(0);
            videoView.pause();
            // Full screen is left before the views are destroyed so that the listener is told and
            // the saved params are restored.
            if (inFullScreen) {
                exitFullScreen();
            }
            destroyViews();
            // The host is reset so the new play button goes inside this container even after
            // full-screen playback.
            currentParentRelativeLayout = this;
            addPlayButton();
            if (pageVideoItem.isHidden()) {
                setVisibility(View.GONE);
                playButton.setVisibility(View.INVISIBLE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                listener.videoStopped(this);
            }

            // destroyViews nulled videoView, so setDefaultDimensions does nothing here and only
            // the saved layout params are restored.
            resetLayoutParamsAndDimension();
        }
    }

    /**
     * Keeps the video view and its position, and does not notify the listener.
     */
    public void pauseVideo() {
        if (videoView != null) {
            if (stopButton != null) {
                stopButton.setVisibility(View.GONE);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            videoView.pause();
        }
    }

    public void resumeVideo() {
        // Without a video view this starts fresh from the beginning; otherwise playback continues
        // from the paused position.
        if (videoView == null) {
            playVideo();
        } else {
            if (stopButton != null) {
                stopButton.setVisibility(View.GONE);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            videoView.start();
        }
    }

    @Override
    public void freeResources() {
        // The player is stopped before the views are detached; neither the listener nor the
        // full-screen state is touched.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        destroyViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled only while visible and playing, otherwise false lets them reach the
        // views underneath.
        return getVisibility() == VISIBLE && videoView != null && videoView.isPlaying() ? super.onTouchEvent(event) : false;
    }

    /**************************************************************/
    /* FULL SCREEN */
    /**************************************************************/
    public void enterFullScreen() {
        if (listener != null) {
            listener.videoWillStartFullScreen(VideoContainerView.this);
        }
        inFullScreen = true;
        // The params are saved before refreshDimensions replaces them with ones that cover the
        // whole host.
        parentLastLayoutParams = (AbsoluteLayout.LayoutParams) getLayoutParams();
        refreshDimensions();
    }

    public void changeOrientation() {
        // Dimensions are refreshed after 500 ms, and any exception from that refresh, such as one
        // from a video view destroyed in the meantime, is ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshDimensions();
                } catch (Exception ex) {
                }
            }
        }, 500);
    }

    /**
     * Scales the video to fit the host while keeping its aspect ratio. Example: a 400x300 video in
     * a 1200x800 host gives ratioWidth 0.333 and ratioHeight 0.375. The height branch gives 800
     * high and 1067 wide, and x is 600 - 533 = 67 when the host's params width is 1200.
     */
    private void refreshDimensions() {
        float videoWidth = Math.round(pageVideoItem.getWidth().getValue());
        float videoHeight = Math.round(pageVideoItem.getHeight().getValue());
        // get ratios
        float ratioWidth = videoWidth / currentParentRelativeLayout.getMeasuredWidth();
        float ratioHeight = videoHeight / currentParentRelativeLayout.getMeasuredHeight();
        // The larger ratio is the dimension that reaches the host's edge first, so dividing by it
        // fills that dimension exactly.
        if (ratioWidth < ratioHeight) {
            // the height fills the parent
            int newHeight = Math.round(videoHeight / ratioHeight);
            int newWidth = Math.round(videoWidth / ratioHeight);
            int x = currentParentRelativeLayout.getLayoutParams().width / 2 - newWidth / 2;
            int y = 0;
            // The container itself takes the full measured size of the host.
            setLayoutParams(new AbsoluteLayout.LayoutParams(currentParentRelativeLayout.getMeasuredWidth(), currentParentRelativeLayout.getMeasuredHeight(), x, y));
            videoView.setDimensionsAndLayoutParams(newWidth, newHeight);

        } else {
            // the width fills the parent
            int newHeight = Math.round(videoHeight / ratioWidth);
            int newWidth = Math.round(videoWidth / ratioWidth);
            int x = 0;
            int y = currentParentRelativeLayout.getLayoutParams().height / 2 - newHeight / 2;
            setLayoutParams(new AbsoluteLayout.LayoutParams(currentParentRelativeLayout.getMeasuredWidth(), currentParentRelativeLayout.getMeasuredHeight(), x, 0));
            videoView.setDimensionsAndLayoutParams(newWidth, newHeight);
        }
    }

    public void exitFullScreen() {
        if (listener != null) {
            listener.videoWillEndFullScreen(VideoContainerView.this);
        }
        // Until stopVideo runs, the video view stays in the host it was added to.
        inFullScreen = false;
        if (fullScreenButton != null) {
            fullScreenButton.setImageResource(R.drawable.coi_enter_fullscreen);
        }
        if (parentLastLayoutParams != null) {
            resetLayoutParamsAndDimension();
            if (videoView != null) {
            }
        }
    }

    private void resetLayoutParamsAndDimension() {
        // Only params saved by enterFullScreen are restored; the default dimensions are then
        // applied again at the current zoom.
        if (parentLastLayoutParams != null) {
            setLayoutParams(parentLastLayoutParams);
        }
        setDefaultDimensions();
    }

    /**
     * {@link VideoView} whose measured size is the one set with
     * {@link #setDimensionsAndLayoutParams(int, int)}.
     */
    class MyVideoView extends VideoView {

        /**
         * Both stay 0 until setDimensionsAndLayoutParams is called, so the view measures 0x0
         * before that.
         */
        private int mForceHeight;
        private int mForceWidth;

        public MyVideoView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The parent's measure specs are ignored, so the forced size wins over MATCH_PARENT.
            setMeasuredDimension(mForceWidth, mForceHeight);
        }

        public void setDimensionsAndLayoutParams(int w, int h) {
            mForceHeight = h;
            mForceWidth = w;
            // The params are updated only once the view is attached, which is why
            // createVideoView's early call stores just the forced size.
            if (getLayoutParams() != null) {
                ((RelativeLayout.LayoutParams) getLayoutParams()).width = w;
                ((RelativeLayout.LayoutParams) getLayoutParams()).height = h;
            }
        }
    }
}
