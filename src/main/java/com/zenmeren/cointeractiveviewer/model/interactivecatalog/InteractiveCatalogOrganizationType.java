/*
 * Catalog organization options; InteractiveCatalog starts out with PAGES.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

public enum InteractiveCatalogOrganizationType
{
    PAGES,
    ARTICLES;
}
