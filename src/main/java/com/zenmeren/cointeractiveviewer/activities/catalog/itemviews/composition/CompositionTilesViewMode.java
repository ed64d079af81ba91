/*
 * Two modes that decide how CompositionTilesView handles a tile click.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.composition;

public enum CompositionTilesViewMode {
	
	CHANGE_TILE, ROTATION;
}
