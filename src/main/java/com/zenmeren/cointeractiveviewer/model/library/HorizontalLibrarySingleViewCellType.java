/*
 * Enumerates the two cell styles, NORMAL and ELEGANT, for horizontal single library views.
 */
package com.zenmeren.cointeractiveviewer.model.library;

/**
 * Se o tipo de celda na librera nica.
 */
public enum HorizontalLibrarySingleViewCellType {
    NORMAL,
    ELEGANT
}
