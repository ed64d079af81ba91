/*
 * Callbacks for a page's on-demand resource download: completion, byte progress and failure.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.screenrenderer;

public interface ICatalogPageRendererOnDemandHelperListener {
    public void finishDownloadingResources();
    public void progressChanged(long downloaded, long total);
    public void errorDownloadingResources(String errorMessage);
}
