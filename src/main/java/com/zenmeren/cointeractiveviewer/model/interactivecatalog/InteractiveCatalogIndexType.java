/*
 * Kinds of index; CUSTOM_PAGES makes InteractiveCatalog search indexPages for positions.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

public enum InteractiveCatalogIndexType
{
    NORMAL,
    CUSTOM_PAGES,
    CATALOG_PAGE;
}
