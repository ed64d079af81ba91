/*
 * Enumerates the two cell styles, NORMAL and ELEGANT, for horizontal library grids.
 */
package com.zenmeren.cointeractiveviewer.model.library;

/**
 * Se o tipo de grlla de librera.
 */
public enum HorizontalLibraryGridViewCellType {
    NORMAL,
    ELEGANT
}
