/*
 * Enumerates library orderings: manual, or by publish date newest or oldest first.
 */
package com.zenmeren.cointeractiveviewer.model.library;

/**
 * Tipos de vista para las bibliotecas.
 */
public enum LibraryViewType {
    MANUAL,
    PUBLISH_DATE_NEWEST_FIRST,
    PUBLISH_DATE_OLDEST_FIRST
}
