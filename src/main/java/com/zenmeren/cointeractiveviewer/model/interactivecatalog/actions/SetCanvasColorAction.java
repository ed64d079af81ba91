/*
 * Holds no colour field of its own; only the inherited base action settings.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

public class SetCanvasColorAction extends BaseCatalogAction {
    public SetCanvasColorAction() {
        super();
    }
}
