/*
 * Has the same two fields and accessors as the single-tile variant: a composition tiles item id
 * and a tile code.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

public class CompositionTileSetCurrentTilesAction extends BaseCatalogAction {
    //properties
    private Long compositionTilesItemId;
    /**
     * Holds one string, not a list of codes.
     */
    private String tileCode;

    //Getters-Setters
    public Long getCompositionTilesItemId() {
        return compositionTilesItemId;
    }

    public void setCompositionTilesItemId(Long compositionTilesItemId) {
        this.compositionTilesItemId = compositionTilesItemId;
    }

    public String getTileCode() {
        return tileCode;
    }

    public void setTileCode(String tileCode) {
        this.tileCode = tileCode;
    }
}
