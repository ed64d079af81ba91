/*
 * Pairs one page item with a state name and a default flag, forming a single entry in
 * PageMultiStateObjectItem's list of states.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

public class PageMultiStateObject {

    /*
     * Instance variables
     */

    private BasePageItem pageItem;
    private String stateName;
    /**
     * Read by getDefaultMultiStateObject; nothing here stops several entries from being flagged.
     */
    private boolean isDefault;

    /*
     * Getters & Setters
     */

    public BasePageItem getPageItem() {
        return this.pageItem;
    }

    public void setPageItem(BasePageItem pageItem) {
        this.pageItem = pageItem;
    }

    public String getStateName() {
        return this.stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public boolean isDefault() {
        return this.isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
