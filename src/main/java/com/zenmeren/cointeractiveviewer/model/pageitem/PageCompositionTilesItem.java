/*
 * Model of a tile-painting grid: the parser fills the layout numbers and the tile list, and
 * getDefaultTiles picks the starting tiles out of that list in order.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import java.util.ArrayList;

/**
 * A grid the reader paints with tiles. The grid is given either by rows and columns or by a tile
 * size; each of these and spacing stays null when not given.
 */
public class PageCompositionTilesItem extends BasePageItem {
	/**
	 * Boxed so an absent value stays null while the setters take int; a caller must check for null
	 * before unboxing, as null means the value was not given.
	 */
	private Integer rows;
	private Integer columns;
	private Integer tileWidth;
	private Integer tileHeight;
	private Integer spacing;
	/**
	 * Created empty and returned by reference from getTiles, so tiles are added straight to it; it
	 * is never null.
	 */
	private ArrayList<PageCompositionTilesTileItem> tiles = new ArrayList<PageCompositionTilesTileItem>();

	public Integer getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public Integer getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public Integer getTileWidth() {
		return tileWidth;
	}

	public void setTileWidth(int tileWidth) {
		this.tileWidth = tileWidth;
	}

	public Integer getTileHeight() {
		return tileHeight;
	}

	public void setTileHeight(int tileHeight) {
		this.tileHeight = tileHeight;
	}

	public Integer getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public ArrayList<PageCompositionTilesTileItem> getTiles() {
		return tiles;
	}

	/**
	 * The tiles marked default, in document order: the grid starts painted with them in turn.
	 */
	public ArrayList<PageCompositionTilesTileItem> getDefaultTiles() {
		// A fresh list on each call, so changing it does not touch tiles. Example: tiles [a
		// default, b, c default] gives [a, c]; no tile marked gives an empty list.
		ArrayList<PageCompositionTilesTileItem> defaultTiles = new ArrayList<PageCompositionTilesTileItem>();
		for (PageCompositionTilesTileItem tile : tiles) {
			if (tile.isDefault()) {
				defaultTiles.add(tile);
			}
		}
		return defaultTiles;
	}
}
