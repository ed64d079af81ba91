/*
 * Enumerates the two cell styles, NORMAL and ELEGANT, for vertical single library views.
 */
package com.zenmeren.cointeractiveviewer.model.library;

/**
 * Tipo de celda de vista nica vertical de bibliotecas.
 */
public enum VerticalLibrarySingleViewCellType {
	NORMAL,
	ELEGANT
}
