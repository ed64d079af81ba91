/*
 * Extends the base action with a hide flag, an easeOut flag and a target item id; both flags read
 * false until set.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

public class ShowHideAction extends BaseCatalogAction {
    //properties
    private boolean hide;
    /**
     * Kept separate from the inherited animationType, so the two can be set independently.
     */
    private boolean easeOut;
    /**
     * A nullable Long, so it reads null until setItemId is called.
     */
    private Long itemId;

    //Getters-Setters
    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isEaseOut() {
        return easeOut;
    }

    public void setEaseOut(boolean easeOut) {
        this.easeOut = easeOut;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }
}
