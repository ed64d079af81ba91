/*
 * Two kinds of layout number: absolute or percentage.
 */
package com.zenmeren.cointeractiveviewer.model;

public enum LayoutNumericValueType {

	ABSOLUTE, PERCENTAGE;

}
