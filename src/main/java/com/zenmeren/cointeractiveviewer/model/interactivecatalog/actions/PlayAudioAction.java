/*
 * Extends the base action with a Long item id, null until set, and a playOnlyIfStopped flag.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

public class PlayAudioAction extends BaseCatalogAction {

    private Long itemId;
    /**
     * Written as false explicitly, which matches the default a boolean field gets anyway.
     */
    private boolean playOnlyIfStopped = false;

    public PlayAudioAction() {
        super();
    }

    //Getters-Setters
    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public void setPlayOnlyIfStopped(boolean playOnlyIfStopped) {
        this.playOnlyIfStopped = playOnlyIfStopped;
    }

    public boolean isPlayOnlyIfStopped() {
        return playOnlyIfStopped;
    }
}
