/*
 * Marker action type: the class alone selects the behaviour, and the no-argument constructor only
 * runs the base one.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

/**
 * Starts the catalog's automatic page turning, or stops it if it is running. Adds no fields of its own; only the base trigger and animation settings apply.
 */
public class ToggleAutoPlayAction extends BaseCatalogAction {
    public ToggleAutoPlayAction() {
        super();
    }
}
