/*
 * A library catalog whose type is fixed to VIDEO; it adds nothing beyond passing that type to
 * LibraryCatalog.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

import com.zenmeren.cointeractiveviewer.model.library.CatalogType;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;

public class CatalogVideo extends LibraryCatalog {

    //-Constructor----------------------------------------------------------------------------------

    public CatalogVideo(Library library) {

        super(library, CatalogType.VIDEO);

    }

}
