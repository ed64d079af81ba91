/*
 * Parses the packaged example library XML, and two temporary variants, through the parser the
 * application instance supplies. The first test reads the version on its own, then the full
 * library, and checks catalog types, order and paths, the folder-child link, a subscription, the
 * first action rule and the first variable. The second checks that titles containing an escaped
 * ampersand keep their surrounding spaces. The third checks that a truncated document gives null
 * from both parse methods instead of an exception.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.model.library.ActionRule;
import com.zenmeren.cointeractiveviewer.model.library.CatalogType;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.model.library.LibrarySubscription;
import com.zenmeren.cointeractiveviewer.parser.IInfoLibraryParser;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library XML read through the application's library parser.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoLibrarySAXParserTest {

	@Test
	public void libraryXmlGivesCatalogsFoldersSubscriptionsAndActionRules() throws Exception {
		File file = new File(getClass().getResource("/library/library.xml").toURI());
		// Relative catalog paths resolve against this file's folder, as the interactive catalog's
		// path check below shows.
		LibraryLoadInfo loadInfo = LibraryLoadInfo.localLibraryWithPath(file, "demo");
		IInfoLibraryParser parser = COInteractiveViewerApplication.getInstance().getInfoLibraryParser();

		// the library's own version, not that of its catalogs
		assertEquals("3", parser.parseLibraryVersionWithLibraryLoadInfo(file, loadInfo));
		Library library = parser.parseLibraryDataWithLibraryLoadInfo(file, loadInfo);

		List<LibraryCatalog> catalogs = library.getDirectValidCatalogs();
		// The index-based checks below depend on these direct valid catalogs keeping document
		// order.
		assertEquals(7, catalogs.size());
		LibraryCatalog interactive = catalogs.get(0);
		assertEquals(CatalogType.INTERACTIVE, interactive.getCatalogType());
		assertEquals("com.example.demo.paid1", catalogs.get(5).getSku());
		assertEquals(new File(file.getParentFile(), "cat1/infocatalog.xml").getAbsolutePath(), interactive.getPath());
		assertEquals(CatalogType.WEB, catalogs.get(1).getCatalogType());
		assertEquals("http://localhost:8089/web/index.html", catalogs.get(1).getUrl());

		LibraryCatalog folder = catalogs.get(2);
		assertEquals(CatalogType.FOLDER, folder.getCatalogType());
		LibraryCatalog pdf = library.getCatalogWithId("pdf1");
		// The PDF catalog sits inside the folder, is found by id across the whole library, and
		// points back to the folder as the very same instance.
		assertEquals(Arrays.asList(pdf), folder.getAllChildrenCatalogs());
		assertSame(folder, pdf.getParentCatalog());

		LibrarySubscription subscription = library.getAndroidSubscriptionWithSku("com.example.demo.monthly");
		// The monthly subscription covers exactly one catalog of this library, the interactive
		// one.
		assertEquals(Arrays.asList(interactive), subscription.validCatalogsForLibrary(library));

		ActionRule rule = library.getActionRules().get(0);
		assertEquals(2, rule.getPriority());
		// getEndHour returns a boxed Integer, so the expected value is boxed too and assertEquals
		// compares two objects.
		assertEquals(Integer.valueOf(86400), rule.getEndHour());
		assertTrue(rule.isFriday() && rule.isSunday());
		assertEquals("cat1", rule.getCatalogId());
		assertEquals(Integer.valueOf(1), rule.getCatalogPageNumber());

		assertEquals("visits", library.getVariables().get(0).getName());
	}

	@Test
	public void textAroundAnEntityKeepsItsSpaces() throws Exception {
		// The parser hands "Tips ", "&" and " tricks" over in separate chunks
		File file = File.createTempFile("library", ".xml");
		// Reads the packaged XML as UTF-8 text so both titles can be swapped by string
		// replacement; the search strings must match the file exactly, or the titles stay
		// unchanged and the assertions fail.
		String xml = new String(Files.readAllBytes(new File(getClass().getResource("/library/library.xml").toURI()).toPath()), "UTF-8");
		FileWriter writer = new FileWriter(file);
		// The ampersand is written escaped so the file stays well-formed; the parser must deliver
		// the decoded character together with the spaces around it.
		writer.write(xml.replace("<title>Demo library</title>", "<title>Garden &amp; home</title>").replace("<title>First catalog</title>", "<title>Tips &amp; tricks</title>"));
		writer.close();
		Library library = COInteractiveViewerApplication.getInstance().getInfoLibraryParser().parseLibraryDataWithLibraryLoadInfo(file, LibraryLoadInfo.localLibraryWithPath(file, "demo"));

		assertEquals("Garden & home", library.getTitle());
		assertEquals("Tips & tricks", library.getDirectValidCatalogs().get(0).getTitle());
	}

	@Test
	public void malformedLibraryXmlIsReportedAsNull() throws Exception {
		File file = File.createTempFile("library", ".xml");
		FileWriter writer = new FileWriter(file);
		// The catalogId element is closed by a catalog end tag and library is never closed, so the
		// document is not well-formed.
		writer.write("<library><version>3</version><catalog><catalogId>cat1</catalog>");
		writer.close();
		LibraryLoadInfo loadInfo = LibraryLoadInfo.localLibraryWithPath(file, "demo");
		IInfoLibraryParser parser = COInteractiveViewerApplication.getInstance().getInfoLibraryParser();

		// Both entry points report the parse failure as null instead of throwing.
		assertNull(parser.parseLibraryVersionWithLibraryLoadInfo(file, loadInfo));
		assertNull(parser.parseLibraryDataWithLibraryLoadInfo(file, loadInfo));
	}
}
