/*
 * Extends the base action with a target item id and a stopInLast flag.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

public class GoToNextStateAction extends BaseCatalogAction {
    private Long itemId;
    /**
     * Set to true at construction, unlike a plain boolean field, so a new action has it on unless
     * setStopInLast(false) is called.
     */
    private boolean stopInLast = true;

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public boolean isStopInLast() {
        return stopInLast;
    }

    public void setStopInLast(boolean stopInLast) {
        this.stopInLast = stopInLast;
    }
}
