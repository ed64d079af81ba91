/*
 * Plays a page's audio file through a MediaPlayer that is created and prepared on the first play.
 * The player is released on stop, on free, or when a non-looping track finishes. Play always
 * restarts from the beginning, while pause and resume keep the same player and its position. Once
 * the player has been released, resume falls back to a fresh play.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;

import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.IDisposableView;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageAudioItem;

/**
 * AudioContainerView class
 */
public class AudioContainerView extends RelativeLayout implements IDisposableView {

    /**
     * Atributes
     */
    private PageAudioItem pageAudioItem;
    private MediaPlayer mediaPlayer;

    /**
     * Constructor
     *
     * @param context
     *
     * @param pageAudioItem
     */
    public AudioContainerView(Context context, PageAudioItem pageAudioItem) {
        super(context);
        this.pageAudioItem = pageAudioItem;
    }

    /*
     * Getters & Setters
     */
    public PageAudioItem getPageAudioItem() {
        return this.pageAudioItem;
    }

    /**
     * Returns if this audio is playing
     * @return true if it's playing, false otherwise
     */
    public boolean isPlaying() {
        // The null check is needed because the player only exists between a play and the next stop
        // or free.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Plays the audio
     */
    public void playAudio() {
        // If the file is missing, the call does nothing and reports no error.
        if (pageAudioItem.getAudioFile().exists()) {
            try {
                // An existing player, whether paused or playing, is reused without being prepared
                // again.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setLooping(pageAudioItem.isLoop());
                    mediaPlayer.setDataSource(pageAudioItem.getAudioFile().getAbsolutePath());
                    // prepare() is synchronous, so this call blocks until the file is ready.
                    mediaPlayer.prepare();
                }

                if (!pageAudioItem.isLoop()) {

                    // When a non-looping track ends, the player is released, so the next play
                    // builds a new one.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopAudio();
                        }
                    });
                }

                // Rewinding makes play start from the beginning, even on a paused player.
                mediaPlayer.seekTo(0);
                mediaPlayer.start();

            } catch (Exception e) {
                // Errors are only printed; the caller is not told that playback failed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the audio
     */
    public void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Resumes or plays the audio
     */
    public void resumeAudio() {
        if (mediaPlayer != null) {
            // Continues from the paused position.
            mediaPlayer.start();
        } else {
            playAudio();
        }
    }

    /**
     * Pauses the audio
     */
    public void pauseAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /*
     * IDisposableView methods implementation
     */
    @Override
    public void freeResources() {

        // Same teardown as stopAudio.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
