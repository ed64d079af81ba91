/*
 * Extends the base action with a page number held as a nullable Integer, so it reads null until
 * setNumPage is called.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

public class GoToPageAction extends BaseCatalogAction {
    //properties
    private Integer numPage;

    //Getters-Setters
    public Integer getNumPage() {
        return numPage;
    }

    public void setNumPage(Integer numPage) {
        this.numPage = numPage;
    }
}
