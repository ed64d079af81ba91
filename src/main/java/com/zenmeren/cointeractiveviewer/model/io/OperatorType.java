/*
 * Lists the two ways of joining operands: AND and OR.
 */
package com.zenmeren.cointeractiveviewer.model.io;

public enum OperatorType {
	AND,
	OR
}
