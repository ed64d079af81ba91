/*
 * Adds nothing to the inherited base action settings; only a no-argument constructor.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

public class StartBucketAction extends BaseCatalogAction {
    public StartBucketAction() {
        super();
    }
}
