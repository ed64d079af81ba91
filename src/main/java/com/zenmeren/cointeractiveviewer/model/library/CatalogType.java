/*
 * Enumerates catalog kinds, from documents and media to folders and web content.
 */
package com.zenmeren.cointeractiveviewer.model.library;

public enum CatalogType {
    PDF,
    VIDEO,
    INTERACTIVE,
    INTERACTIVE_PACKAGE,
    INTELLIGENT_FOLDER,
    FOLDER,
    GO_UP_FOLDER,
    OTHER,
    WEB;
}
