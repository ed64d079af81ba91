/*
 * Enumerates the two cell styles, NORMAL and ELEGANT, for vertical library grids.
 */
package com.zenmeren.cointeractiveviewer.model.library;

/**
 * Tipo de celda en grilla vertical de bibliotecas.
 */
public enum VerticalLibraryGridViewCellType {
	NORMAL,
	ELEGANT
}
