/*
 * Lists the kinds of conditional property; VISIBILITY is the only one.
 */
package com.zenmeren.cointeractiveviewer.model.io;

public enum ConditionalPropertyType {
	VISIBILITY
}
