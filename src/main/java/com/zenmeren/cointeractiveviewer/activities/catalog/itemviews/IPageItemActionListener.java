package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews;

import android.view.View;

import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.browser.PageBrowserItemView;
import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;

/**
 * IPageItemActionListener interface
 */
public interface IPageItemActionListener {

    /**
     * This method is called when a clickable image view is clicked
     *
     * @param imageViewThatWasClicked
     */
    public void imageButtonClicked(View imageViewThatWasClicked);

    /**
     * Process all the actions for a tapped view.
     *
     * @param clickedItem
     * @param sender
     */
    public void processAllActions(BasePageItem clickedItem, View sender);

    /**
     * Process only the actions for a tapped button in the Browser Item View
     *
     * @param buttonsWrapperView
     * @param action
     */
    public void processActionsForButton(PageBrowserItemView buttonsWrapperView, String action);

}
