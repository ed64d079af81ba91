/*
 * Extends the base action with a target item id and a stopInFirst flag.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

public class GoToPreviousStateAction extends BaseCatalogAction {
    private Long itemId;
    /**
     * Set to true at construction, so a new action has it on unless setStopInFirst(false) is
     * called.
     */
    private boolean stopInFirst = true;

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public boolean isStopInFirst() {
        return stopInFirst;
    }

    public void setStopInFirst(boolean stopInFirst) {
        this.stopInFirst = stopInFirst;
    }
}
