/*
 * Contract for loading an interactive catalog: its overall info from a file and a library entry,
 * and single CatalogPage objects either from a page file or by page number.
 */
package com.zenmeren.cointeractiveviewer.parser;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;

import java.io.File;

public interface IInteractiveCatalogParser {
	
	InteractiveCatalog parseInteractiveCatalogInfo(File path, LibraryCatalog libraryCatalog);

	CatalogPage parseInteractiveCatalogPageFile(File path, InteractiveCatalog catalogo);

	CatalogPage parseCatalogPage(InteractiveCatalog catalogo, int page);
	
}
