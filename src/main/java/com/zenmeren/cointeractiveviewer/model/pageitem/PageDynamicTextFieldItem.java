/*
 * Model of a text field bound to a Variable; both fields are plain references filled through
 * setters.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import com.zenmeren.cointeractiveviewer.model.TextStyle;
import com.zenmeren.cointeractiveviewer.model.io.Variable;

/**
 * A text field that shows the current value of a variable, drawn with an optional text style.
 */
public class PageDynamicTextFieldItem extends BasePageItem {
	private TextStyle textStyle;
	/**
	 * Holds the Variable object itself rather than a value, so later changes to the variable are
	 * seen through it.
	 */
	private Variable variable;

	public TextStyle getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(TextStyle textStyle) {
		this.textStyle = textStyle;
	}

	public Variable getVariable() {
		return variable;
	}

	public void setVariable(Variable variable) {
		this.variable = variable;
	}
}
