/*
 * Selects which catalogs a subscription unlocks: all, those after purchase, or a custom list.
 */
package com.zenmeren.cointeractiveviewer.model.library;

public enum LibrarySubscriptionValidCatalogsType {
    ALL,
    FROM_SUBSCRIPTION,
    CUSTOM
}
