/*
 * Carries the settings for a video page item: the local video file, a thumbnail image, playback
 * flags, the controls style and an ad tag URL. It holds no logic, and every value is read and
 * written through plain accessors.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.VideoControlsStyleType;

import java.io.File;

public class PageVideoItem extends BasePageItem {
	private File videoFile;
	private ImageContainer thumbImageContainer;
    /**
     * autoPlay and autoPlayAlways start true, while loop and fullScreen start false, so a fresh
     * item has autoplay on and looping off until its setters are called.
     */
    private boolean autoPlay = true;
    private boolean loop;
    private boolean fullScreen;
    /**
     * Null until set, and no default style is chosen here.
     */
    private VideoControlsStyleType videoControlsStyle;
    private boolean autoPlayAlways = true;
    /**
     * Stored as given, with no check on its format.
     */
    private String adMobTagUrl;

	public File getVideoFile() {
		return videoFile;
	}

	public void setVideoFile(File videoFile) {
		this.videoFile = videoFile;
	}

	public ImageContainer getThumbImageContainer() {
		return thumbImageContainer;
	}

	public void setThumbImageContainer(ImageContainer thumbImageContainer) {
		this.thumbImageContainer = thumbImageContainer;
	}

	public boolean isLoop() {
		return loop;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public VideoControlsStyleType getVideoControlsStyle() {
		return videoControlsStyle;
	}

	public void setVideoControlsStyle(VideoControlsStyleType videoControlsStyle) {
		this.videoControlsStyle = videoControlsStyle;
	}

	public boolean isAutoPlayAlways() {
		return autoPlayAlways;
	}

	public void setAutoPlayAlways(boolean autoPlayAlways) {
		this.autoPlayAlways = autoPlayAlways;
	}

	public String getAdMobTagUrl() {
		return adMobTagUrl;
	}

	public void setAdMobTagUrl(String adMobTagUrl) {
		this.adMobTagUrl = adMobTagUrl;
	}

}
