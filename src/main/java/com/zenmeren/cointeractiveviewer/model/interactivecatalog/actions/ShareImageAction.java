/*
 * Marker action type: the class alone selects the behaviour, and the no-argument constructor only
 * runs the base one.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

/**
 * Shares an image of the current page. Adds no fields of its own; only the base trigger and animation settings apply.
 */
public class ShareImageAction extends BaseCatalogAction {
    public ShareImageAction() {
        super();
    }
}
