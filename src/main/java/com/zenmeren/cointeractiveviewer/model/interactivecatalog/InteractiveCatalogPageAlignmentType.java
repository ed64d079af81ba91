/*
 * Page alignment options; InteractiveCatalog uses BORDER_CENTER_ALIGNED for horizontal alignment
 * unless one is set.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

public enum InteractiveCatalogPageAlignmentType
{
    CENTERED,
    BORDER_CENTER_ALIGNED,
    BORDER_LEFT_ALIGNED,
    BORDER_RIGHT_ALIGNED;
}
