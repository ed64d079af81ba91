/*
 * Ways a page is shown on an external display; CatalogPage defaults to MIRROR.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

public enum ExternalDisplayModeType {

    MIRROR,
    CROP_HEIGHT

}
