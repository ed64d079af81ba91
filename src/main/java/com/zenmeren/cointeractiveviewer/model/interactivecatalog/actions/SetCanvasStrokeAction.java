/*
 * Extends the base action with a stroke width stored as a primitive int, so it reads 0 until set
 * and no range is enforced.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

public class SetCanvasStrokeAction extends BaseCatalogAction {
    //properties
    private int strokeWidth;

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
