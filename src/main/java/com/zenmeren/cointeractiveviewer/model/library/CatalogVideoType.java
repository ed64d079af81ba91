/*
 * Enumerates the sources a catalog video can come from, with an UNKNOWN fallback.
 */
package com.zenmeren.cointeractiveviewer.model.library;

public enum CatalogVideoType {
    VIMEO,
    YOUTUBE,
    YOUTUBE_LIST,
    LOCAL_VIDEO,
    UNKNOWN;
}
