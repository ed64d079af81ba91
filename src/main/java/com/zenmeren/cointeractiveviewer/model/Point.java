/*
 * Immutable pair fixed by the constructor; the class has no getters.
 */
package com.zenmeren.cointeractiveviewer.model;

/**
 * A position read from the x and y attributes of a catalog element. Both are boxed and may be
 * null.
 */
public class Point {

	private Integer x;
	private Integer y;

	public Point(Integer x, Integer y) {
		this.x = x;
		this.y = y;
	}
}
