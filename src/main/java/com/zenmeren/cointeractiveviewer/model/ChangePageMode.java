/*
 * Enumerates two page-change modes: AUTOMATIC and DISABLED.
 */
package com.zenmeren.cointeractiveviewer.model;

public enum ChangePageMode {
    AUTOMATIC, DISABLED;
}
