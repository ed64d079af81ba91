/*
 * Style options for video controls: none or full.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

public enum  VideoControlsStyleType
{
    NONE,
    FULL;
}
