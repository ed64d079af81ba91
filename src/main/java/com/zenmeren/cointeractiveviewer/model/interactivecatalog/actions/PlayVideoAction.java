/*
 * Carries a play-video action: the target item id plus the autoPlay flag. Both are filled by
 * setters after the no-argument constructor has run the base one.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

/**
 * Plays the video item with this id. autoPlay marks the action the parser adds to the page's
 * OPEN_PAGE list for a video that starts by itself; it defaults to false.
 */
public class PlayVideoAction extends BaseCatalogAction {

    private Long itemId;
    /**
     * The explicit false matches the primitive default; only setAutoPlay turns the flag on.
     */
    private boolean autoPlay = false;

    public PlayVideoAction() {
        super();
    }

    //Getters-Setters
    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
