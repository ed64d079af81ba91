package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews;

/**
 * IDisposableView interface
 */
public interface IDisposableView {

    /**
     * Frees the resources held by the view
     */
    public void freeResources();

}
