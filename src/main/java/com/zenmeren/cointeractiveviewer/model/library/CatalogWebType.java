/*
 * Enumerates the kinds of web content a web catalog entry can hold.
 */
package com.zenmeren.cointeractiveviewer.model.library;

public enum CatalogWebType {
    TYPEFORM,
    HTML,
    WEB,
    WEBZIP,
    VREXPERIENCE,
    FACEBOOK,
    TWITTER,
    LINKEDIN,
    RSS,
    FLICKR,
    GOOGLE_MAPS;
}
