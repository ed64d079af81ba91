/*
 * Lists the two variable kinds: STRING and NUMERIC.
 */
package com.zenmeren.cointeractiveviewer.model.io;

public enum VariableType {
	STRING,
	NUMERIC
}
