/*
 * Carries a go-to-state action as two plain values, an item id and a state name. Setters fill them
 * and whoever runs the action reads them; nothing here checks or resolves either one.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

/**
 * Shows the state named stateName of the multi-state item with this id. Both stay null until set.
 */
public class GoToStateAction extends BaseCatalogAction {
    //properties
    private String stateName;
    private Long itemId;

    //Getters-Setters
    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }
}
