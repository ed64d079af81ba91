package com.zenmeren.cointeractiveviewer.model.library;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/**
 * For tests: the manifest's library (the example library, /library/library.xml on the test class
 * path) with its catalog cat1 downloaded, left the way the downloaders leave them: the library XML
 * in its cache folder and marked completely downloaded, cat1's infocatalog.xml in its catalog folder
 * and cat1 marked downloaded at its version.
 */
public class DownloadedExampleLibrary {

	public static LibraryCatalog cat1() throws Exception {
		LibraryLoadInfo libraryLoadInfo = LibraryLoadInfo.createFromApplicationExtras(RuntimeEnvironment.getApplication());
		copy("/library/library.xml", libraryLoadInfo.getLibraryXMLFile());
		Library library = libraryLoadInfo.getCachedLibrary();
		library.setIsCompletelyDownloaded(true);
		LibraryCatalog catalog = library.getCatalogWithId("cat1");
		// its path is the infocatalog.xml's URL on the content server, which serves /library
		copy("/library" + new URL(catalog.getPath()).getPath(), catalog.getInteractiveCatalogXMLFile());
		catalog.setIsDownloaded(true);
		return catalog;
	}

	private static void copy(String resource, File file) throws Exception {
		file.getParentFile().mkdirs();
		InputStream in = DownloadedExampleLibrary.class.getResourceAsStream(resource);
		try {
			Files.write(file.toPath(), in.readAllBytes());
		} finally {
			in.close();
		}
	}
}
