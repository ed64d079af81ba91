/*
 * Enumerates two back-button behaviours: STANDARD and PREVIOUS_PAGE.
 */
package com.zenmeren.cointeractiveviewer.model;

public enum AndroidBackButtonMode {
    STANDARD, PREVIOUS_PAGE
}
