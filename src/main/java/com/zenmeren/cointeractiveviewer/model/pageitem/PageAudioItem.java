/*
 * Page item for audio playback, holding an audio file, play and stop image containers, and flags
 * for auto play, looping and stopping on page turn; autoPlay, autoPlayAlways and stopOnPageTurn
 * start true. Without constraints its layout uses the play image's size at the origin. With
 * constraints it uses the base calculation with a zero default size, so the play image does not
 * fill unset dimensions. isPersistent is the inverse of stopOnPageTurn.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import android.view.View;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.Rectangle;

import java.io.File;

public class PageAudioItem extends BasePageItem {

    /*
     * Instance variables
     */

    private File audioFile;

    private boolean autoPlay = true;
    private boolean autoPlayAlways = true;

    private ImageContainer imagePlayContainer;
    private ImageContainer imageStopContainer;

    private boolean loop;
    private boolean stopOnPageTurn = true;

    /*
     * Getters & Setters
     */

    public File getAudioFile() {
        return this.audioFile;
    }

    public void setAudioFile(File audioFile) {
        this.audioFile = audioFile;
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlayAlways() {
        return this.autoPlayAlways;
    }

    public void setAutoPlayAlways(boolean autoPlayAlways) {
        this.autoPlayAlways = autoPlayAlways;
    }

    public ImageContainer getImagePlayContainer() {
        return this.imagePlayContainer;
    }

    public void setImagePlayContainer(ImageContainer imagePlayContainer) {
        this.imagePlayContainer = imagePlayContainer;
    }

    public ImageContainer getImageStopContainer() {
        return this.imageStopContainer;
    }

    public void setImageStopContainer(ImageContainer imageStopContainer) {
        this.imageStopContainer = imageStopContainer;
    }

    public boolean isLoop() {
        return this.loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean isStopOnPageTurn() {
        return this.stopOnPageTurn;
    }

    public void setStopOnPageTurn(boolean stopOnPageTurn) {
        this.stopOnPageTurn = stopOnPageTurn;
    }

    /*
     * Instance methods
     */

    @Override
    public Rectangle calculateLayoutForContainer(View parentView) {

        Rectangle returnValue;

        if (!this.hasLayoutValues()) {
            // Reads imagePlayContainer directly, so it must be set before layout whenever no
            // constraints exist.
            Rectangle rect = new Rectangle(0, 0, this.imagePlayContainer.getWidth(), this.imagePlayContainer.getHeight());
            returnValue = rect;
        } else  {
            returnValue = super.calculateLayoutForContainer(parentView);
        }

        return returnValue;
    }

    @Override
    public boolean isPersistent() {
        // False by default because stopOnPageTurn starts true; setStopOnPageTurn(false) makes the
        // item persistent.
        return !this.isStopOnPageTurn();
    }
}
