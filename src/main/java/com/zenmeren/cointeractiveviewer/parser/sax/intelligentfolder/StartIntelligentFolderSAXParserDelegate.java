/*
 * Handles elements directly inside an intelligent folder document, filling the catalog it was
 * given. Each child element gets a new LibraryCatalog that is pushed onto a stack held by one
 * shared SAXLibraryCatalogDelegate, and that delegate is then pushed on the main parser to receive
 * the child's content. downloadableResource elements at this level go straight into the folder's
 * resource list.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.intelligentfolder;

import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;
import com.zenmeren.cointeractiveviewer.parser.sax.library.SAXLibraryCatalogDelegate;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StartIntelligentFolderSAXParserDelegate extends BaseSAXParserDelegate {

	private LibraryCatalog intelligentFolder;
	/**
	 * One instance is reused for every child element, with its current catalog swapped each time.
	 */
	private SAXLibraryCatalogDelegate childLibraryCatalogDelegate;

	public StartIntelligentFolderSAXParserDelegate(BaseSAXParserHandler mainParser, LibraryCatalog intelligentFolder) {
		super(mainParser);
		this.intelligentFolder = intelligentFolder;
		childLibraryCatalogDelegate = new SAXLibraryCatalogDelegate(mainParser, intelligentFolder.getLibrary());
		// The stack starts empty, and each child element adds its catalog to it.
		childLibraryCatalogDelegate.setLibraryCatalogsStack(new ArrayList<LibraryCatalog>());
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		if (localName.equals("child")) {
			// Child catalog content is handled by the library catalog delegate
			LibraryCatalog childLibraryCatalog = new LibraryCatalog(intelligentFolder.getLibrary());
			childLibraryCatalogDelegate.getLibraryCatalogsStack().add(childLibraryCatalog);
			childLibraryCatalogDelegate.setLibraryCatalog(childLibraryCatalog);
			// Links the child's catalog to the folder being filled as its parent.
			childLibraryCatalogDelegate.setParentLibraryCatalog(intelligentFolder);

			// Later events go to the child delegate rather than to this one.
			mainParser.pushServiceHandlerDelegate(childLibraryCatalogDelegate);

		} else if (localName.equals("downloadableResource")) {
			// Each resource is built from the element's attributes and appended in document order.
			intelligentFolder.getDownloadableResources().add(CatalogParserUtils.processDownloadableResourceElement(atts));
		}
	}
}
