/*
 * Callback that receives the library and catalog identifiers of a selected item.
 */
package com.zenmeren.cointeractiveviewer.menu.listeners;

public interface IOnListItemSelected {
    void onListItemSelected(String libraryId, String catalogId);
}
