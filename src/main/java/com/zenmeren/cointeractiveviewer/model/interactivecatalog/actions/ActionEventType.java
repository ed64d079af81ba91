/*
 * Enumerates three event kinds: a touch, a page opening and a finished puzzle.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

public enum ActionEventType {
    EVENT_TOUCH,
    OPEN_PAGE,
    PUZZLE_FINISHED
}
