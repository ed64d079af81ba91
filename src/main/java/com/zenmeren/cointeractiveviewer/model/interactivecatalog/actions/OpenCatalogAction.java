/*
 * Carries an open-catalog action whose only data is the target catalog id, kept as text. A setter
 * fills it and the getter reads it back unchanged.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

/**
 * Opens the library catalog with this id; it stays null until set.
 */
public class OpenCatalogAction extends BaseCatalogAction {
    //properties
    private String catalogId;

    //Getters-Setters
    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }
}
