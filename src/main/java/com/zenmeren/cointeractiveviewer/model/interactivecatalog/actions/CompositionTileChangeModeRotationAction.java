/*
 * Extends the base action with one field, a Long id of a composition tiles item, which stays null
 * until its setter is called.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

public class CompositionTileChangeModeRotationAction extends BaseCatalogAction {
    //properties
    private Long compositionTilesItemId;

    //Getters-Setters
    public Long getCompositionTilesItemId() {
        return compositionTilesItemId;
    }

    public void setCompositionTilesItemId(Long compositionTilesItemId) {
        this.compositionTilesItemId = compositionTilesItemId;
    }
}
