/*
 * Enumerates four animation kinds: none, ease-out, and flips to the left or right.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

public enum ActionAnimationType {
    NONE,
    EASE_OUT,
    FLIP_LEFT,
    FLIP_RIGHT
}
