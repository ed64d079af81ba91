/*
 * Zoom modes a catalog can declare; InteractiveCatalog leaves its value unset by default.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

public enum InteractiveCatalogZoomMode {
    STANDARD,
    HIGH_QUALITY,
    NONE;
}
