/*
 * Lists ten comparison kinds, from GREAT_EQUALS through NOT_IN.
 */
package com.zenmeren.cointeractiveviewer.model.io;

public enum OperandType {
	GREAT_EQUALS,
	GREAT,
	LESS_EQUALS,
	LESS,
	EQUALS,
	DISTINCT,
	BETWEEN,
	IN,
	NOT_BETWEEN,
	NOT_IN 
}
