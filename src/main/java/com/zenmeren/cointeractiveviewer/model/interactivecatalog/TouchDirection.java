/*
 * Two horizontal touch directions: left to right and right to left.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

public enum TouchDirection
{
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT;
}
