/*
 * Extends the base action with two fields, a composition tiles item id and a tile code string,
 * both of which are null until set.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

public class CompositionTileSetCurrentTileAction extends BaseCatalogAction {
    //properties
    private Long compositionTilesItemId;
    /**
     * Held as a plain string; nothing here checks its format or whether it is empty.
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
