/*
 * Enumerates index orderings: manual, or by publish date in either direction.
 */
package com.zenmeren.cointeractiveviewer.model.library;

/**
 * Sort type
 */
public enum IndexSortType {
    MANUAL,
    PUBLISH_DATE_NEWEST_FIRST,
    PUBLISH_DATE_OLDEST_FIRST
}
