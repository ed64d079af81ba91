/*
 * Page item made of alternative states, each a PageMultiStateObject, kept in list order.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import java.util.ArrayList;

public class PageMultiStateObjectItem extends BasePageItem {

    /*
     * Instance variables
     */

    private ArrayList<PageMultiStateObject> multiStateObjects = new ArrayList<PageMultiStateObject>();

    /*
     * Getters & Setters
     */

    public ArrayList<PageMultiStateObject> getMultiStateObjects() {
        return this.multiStateObjects;
    }

    public void setMultiStateObjects(ArrayList<PageMultiStateObject> multiStateObjects) {
        this.multiStateObjects = multiStateObjects;
    }

    /*
     * Instance methods
     */

    public PageMultiStateObject getDefaultMultiStateObject() {

        // Returns the first entry flagged default, so list order decides when several are flagged,
        // and returns null when none is flagged or the list is empty.
        for (PageMultiStateObject multiStateObject : this.multiStateObjects) {
            if (multiStateObject.isDefault()) {
                return multiStateObject;
            }
        }

        return null;
    }
}
