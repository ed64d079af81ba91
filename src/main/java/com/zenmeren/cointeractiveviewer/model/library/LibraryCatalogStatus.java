/*
 * Enumerates a catalog's purchase and download states, including downloads in progress and pending
 * updates.
 */
package com.zenmeren.cointeractiveviewer.model.library;

/**
 * Status of a catalog.
 */
public enum LibraryCatalogStatus {
    NOT_BOUGHT,
    NOT_DOWNLOADED,
    BOUGHT_AND_NOT_DOWNLOADED,
    BOUGHT_AND_DOWNLOADING,
    BOUGHT_AND_DOWNLOADED,
    DOWNLOADED,
    DOWNLOADING,
    BOUGHT_AND_DOWNLOAD_PENDING_UPDATE,
    DOWNLOADED_PENDING_UPDATE
}
