/*
 * Writes the example library's XML and cat1's catalog XML into the folders the app's load info
 * names, then marks the library completely downloaded and cat1 downloaded, so tests start with
 * content already on the device. cat1() passes the packaged infocatalog.xml and adds no settings;
 * the two-argument form splices extra elements into cat1's entry and writes the given catalog XML
 * instead. resource reads class-path text, and write creates parent folders before writing.
 */
package com.zenmeren.cointeractiveviewer.model.library;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.robolectric.RuntimeEnvironment;

/**
 * For tests: the manifest's library (the example library, /library/library.xml on the test class
 * path) with its catalog cat1 downloaded, left the way the downloaders leave them: the library XML
 * in its cache folder and marked completely downloaded, cat1's infocatalog.xml in its catalog folder
 * and cat1 marked downloaded at its version.
 */
public class DownloadedExampleLibrary {

	public static LibraryCatalog cat1() throws Exception {
		return cat1("", resource("/library/cat1/infocatalog.xml"));
	}

	/**
	 * The same, with catalogSettings (library XML elements) added to cat1 and catalogXml as its
	 * infocatalog.xml.
	 */
	public static LibraryCatalog cat1(String catalogSettings, String catalogXml) throws Exception {
		LibraryLoadInfo libraryLoadInfo = LibraryLoadInfo.createFromApplicationExtras(RuntimeEnvironment.getApplication());
		// The settings go right after cat1's catalogId element, so they become children of cat1's
		// catalog element; with an empty string the library XML is written unchanged.
		write(libraryLoadInfo.getLibraryXMLFile(), resource("/library/library.xml")
				.replace("<catalogId>cat1</catalogId>", "<catalogId>cat1</catalogId>" + catalogSettings));
		Library library = libraryLoadInfo.getCachedLibrary();
		library.setIsCompletelyDownloaded(true);
		LibraryCatalog catalog = library.getCatalogWithId("cat1");
		write(catalog.getInteractiveCatalogXMLFile(), catalogXml);
		catalog.setIsDownloaded(true);
		return catalog;
	}

	public static String resource(String name) {
		InputStream in = DownloadedExampleLibrary.class.getResourceAsStream(name);
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token; a missing resource gives a null stream, which the Scanner constructor
		// rejects with an exception.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	private static void write(File file, String text) throws Exception {
		// Creates the cache or catalog folder when absent; Files.write then creates the file or
		// truncates an existing one.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
