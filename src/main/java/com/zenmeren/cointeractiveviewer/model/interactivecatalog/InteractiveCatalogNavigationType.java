/*
 * Navigation modes a catalog can declare; InteractiveCatalog leaves it unset by default.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

public enum InteractiveCatalogNavigationType
{
    MAGAZINE_2x1_ADAPTABLE,
    MAGAZINE_2x1_INDEPENDENT_ORIENTATIONS,
    INDEPENDENT_ORIENTATIONS,
    ONLY_HORIZONTAL,
    ONLY_VERTICAL;
}
