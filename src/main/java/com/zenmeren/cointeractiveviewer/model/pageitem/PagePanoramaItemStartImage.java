/*
 * Names the cube faces a panorama can open on, plus NONE.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

public enum PagePanoramaItemStartImage {
	NONE,TOP,FRONT,BACK,BOTTOM,LEFT,RIGHT;
	private PagePanoramaItemStartImage(){};
}
