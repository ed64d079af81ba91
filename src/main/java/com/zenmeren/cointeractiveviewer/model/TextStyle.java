/*
 * Mutable holder filled through setters; each getter returns null for a field never set, so
 * readers check before unboxing or parsing.
 */
package com.zenmeren.cointeractiveviewer.model;

/**
 * How a text field draws its text. Every field stays null until set: textColor is a "#RRGGBB"
 * string, textVariant a Typeface style and textAlignment a Gravity value.
 */
public class TextStyle {
	private String fontName;
	private Integer textSize;
	private String textColor;
	/**
	 * Boxed so that unset stays apart from a style value of 0.
	 */
	private Integer textVariant;
	/**
	 * Boxed for the same reason: null means no alignment was given.
	 */
	private Integer textAlignment;


	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public Integer getTextSize() {
		return textSize;
	}

	public void setTextSize(Integer textSize) {
		this.textSize = textSize;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public Integer getTextVariant() {
		return textVariant;
	}

	public void setTextVariant(Integer textVariant) {
		this.textVariant = textVariant;
	}

	public Integer getTextAlignment() {
		return textAlignment;
	}

	public void setTextAlignment(Integer textAlignment) {
		this.textAlignment = textAlignment;
	}
}
