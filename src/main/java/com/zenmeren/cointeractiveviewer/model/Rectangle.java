/*
 * Immutable value: the constructor sets all four fields and only getters follow.
 */
package com.zenmeren.cointeractiveviewer.model;

/**
 * A frame in pixels: position of the top-left corner, then width and height. The values are boxed
 * like those of Size; callers unbox them.
 */
public class Rectangle {

	private Integer x;
	private Integer y;
	private Integer width;
	private Integer height;

	/**
	 * Any argument may be null; unboxing a null getter result throws NullPointerException.
	 */
	public Rectangle(Integer x, Integer y, Integer width, Integer height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Integer getX() {
		return x;
	}

	public Integer getY() {
		return y;
	}

	public Integer getWidth() {
		return width;
	}

	public Integer getHeight() {
		return height;
	}
}
