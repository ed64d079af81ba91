/*
 * Page item holding drawing settings: whether a toolbar is shown, plus a default color and a
 * default stroke width; layout and persistence come from BasePageItem.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

public class PageCanvasItem extends BasePageItem {

    /*
     * Instance variables
     */

    private boolean showToolbar;

    /**
     * Boxed Integers, so both stay null until set, unlike showToolbar, which defaults to false.
     */
    private Integer defaultColor;
    private Integer defaultStrokeWidth;

    /*
     * Getters & Setters
     */

    public boolean isShowToolbar() {
        return this.showToolbar;
    }

    public void setShowToolbar(boolean showToolbar) {
        this.showToolbar = showToolbar;
    }

    public Integer getDefaultColor() {
        return this.defaultColor;
    }

    public void setDefaultColor(Integer defaultColor) {
        this.defaultColor = defaultColor;
    }

    public Integer getDefaultStrokeWidth() {
        return this.defaultStrokeWidth;
    }

    public void setDefaultStrokeWidth(Integer defaultStrokeWidth) {
        this.defaultStrokeWidth = defaultStrokeWidth;
    }
}
