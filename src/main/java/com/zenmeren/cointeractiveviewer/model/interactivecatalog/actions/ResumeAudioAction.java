/*
 * Carries a resume-audio action whose only data is the target item id. A setter fills it after the
 * no-argument constructor has run the base one.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

/**
 * Resumes the audio item with this id; itemId stays null until set, so check it before unboxing.
 */
public class ResumeAudioAction extends BaseCatalogAction {

    private Long itemId;

    public ResumeAudioAction() {
        super();
    }

    //Getters-Setters
    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }
}
