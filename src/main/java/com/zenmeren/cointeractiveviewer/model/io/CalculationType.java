/*
 * Lists two calculation modes: ABSOLUTE and PAGE_SUMMATORY.
 */
package com.zenmeren.cointeractiveviewer.model.io;

public enum CalculationType {
	ABSOLUTE,
	PAGE_SUMMATORY
}
