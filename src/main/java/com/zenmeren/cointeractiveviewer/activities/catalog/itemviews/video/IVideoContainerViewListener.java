/*
 * Callbacks through which a VideoContainerView tells its owner that playback started (with its
 * full-screen state), that it stopped, or that it is about to enter or leave full screen.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.video;

public interface IVideoContainerViewListener {
	public abstract void videoStarted(VideoContainerView videoContainerView, boolean inFullScreen);

	public abstract void videoStopped(VideoContainerView videoContainerView);

	public abstract void videoWillStartFullScreen(VideoContainerView videoContainerView);

	public abstract void videoWillEndFullScreen(VideoContainerView videoContainerView);
}
