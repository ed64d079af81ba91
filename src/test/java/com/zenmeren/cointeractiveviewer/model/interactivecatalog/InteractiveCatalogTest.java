/*
 * Parses the sample library's library.xml from the test resources as a local library, takes its
 * catalog cat1, writes the given catalog XML where cat1's infocatalog.xml is read from, and builds
 * an InteractiveCatalog from it. The first test checks the model built from the sample file:
 * pages, layers, items, the actions bound to touch events, a variable shared by an action and a
 * text field, the index and child pages. The second test supplies truncated XML and expects null
 * rather than an exception.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ActionEventType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToPageAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SetValueAction;
import com.zenmeren.cointeractiveviewer.model.io.CalculationType;
import com.zenmeren.cointeractiveviewer.model.io.Variable;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageDynamicTextFieldItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageImageItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The interactive catalog "cat1" of the sample library, built from its infocatalog.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveCatalogTest {

	/**
	 * Catalog cat1 of the sample library, with the given catalog XML as its infocatalog.xml.
	 */
	private LibraryCatalog catalogWithInfo(InputStream infoCatalogXml) throws Exception {
		// The library XML comes from the test classpath, and the same file serves as the local
		// library's path under the id demo.
		File file = new File(getClass().getResource("/library/library.xml").toURI());
		Library library = COInteractiveViewerApplication.getInstance().getInfoLibraryParser()
				.parseLibraryDataWithLibraryLoadInfo(file, LibraryLoadInfo.localLibraryWithPath(file, "demo"));
		LibraryCatalog libraryCatalog = library.getCatalogWithId("cat1");
		// The info file sits under the catalog's local folder, which may not exist yet, hence
		// mkdirs; REPLACE_EXISTING lets a later call overwrite what an earlier one wrote.
		File infoFile = libraryCatalog.getInteractiveCatalogXMLFile();
		infoFile.getParentFile().mkdirs();
		Files.copy(infoCatalogXml, infoFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return libraryCatalog;
	}

	private InteractiveCatalog sampleCatalog() throws Exception {
		return InteractiveCatalog.buildInteractiveCatalogWithLibraryCatalog(
				catalogWithInfo(getClass().getResourceAsStream("/library/cat1/infocatalog.xml")));
	}

	@Test
	public void catalogXmlGivesPagesLayersItemsActionsAndVariables() throws Exception {
		InteractiveCatalog catalog = sampleCatalog();

		assertEquals(3, catalog.getNumberOfPages());
		CatalogPage cover = catalog.getPage(0);
		// The cover's first vertical layer holds five items, the first of them an image.
		List<BasePageItem> items = cover.getVerticalLayers().get(0).getItems();
		assertEquals(5, items.size());
		assertTrue(items.get(0) instanceof PageImageItem);
		// The items hash is keyed by item id as a Long; the fifth item is stored under 5L, and
		// assertSame proves it is the same object as the one in the layer.
		assertSame(items.get(4), catalog.getPageItemsHash().get(5L));

		// The second item's first touch action goes to page 1.
		GoToPageAction goToPage = (GoToPageAction) items.get(1).getActionsForEvent().get(ActionEventType.EVENT_TOUCH).get(0);
		assertEquals(Integer.valueOf(1), goToPage.getNumPage());

		Variable score = cover.getVariableWithName("score");
		assertEquals(CalculationType.ABSOLUTE, score.getCalculationType());
		assertEquals("0", score.getInitialValue());
		// The third item's touch sets score to 5 and the fourth item displays score; both hold the
		// very Variable the page declares, not a copy.
		SetValueAction setValue = (SetValueAction) items.get(2).getActionsForEvent().get(ActionEventType.EVENT_TOUCH).get(0);
		assertSame(score, setValue.getVariable());
		assertEquals("5", setValue.getValue());
		PageDynamicTextFieldItem textField = (PageDynamicTextFieldItem) items.get(3);
		assertSame(score, textField.getVariable());
		assertEquals("#000000", textField.getTextStyle().getTextColor());

		// The first index entry points to page 1 and is titled Second page.
		assertEquals(1, catalog.getIndexPages().get(0).getNumPage());
		assertEquals("Second page", catalog.getIndexPages().get(0).getTitle());
		// child pages count from 0 on every page
		assertEquals(Integer.valueOf(0), catalog.getPage(1).getChildPages().get(0).getPageNumber());
	}

	@Test
	public void malformedCatalogXmlIsReportedAsNull() throws Exception {
		// The pageId element is never closed and the document ends early, so the parse cannot
		// complete.
		LibraryCatalog libraryCatalog = catalogWithInfo(new ByteArrayInputStream(
				"<interactiveCatalog><page><pageId>p0</page>".getBytes("UTF-8")));

		assertNull(InteractiveCatalog.buildInteractiveCatalogWithLibraryCatalog(libraryCatalog));
	}
}
