/*
 * Checks how a load info resolves catalog paths: a relative path against the folder of its library
 * XML, and an absolute URL unchanged, for both a remote and a local library.
 */
package com.zenmeren.cointeractiveviewer.model.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * LibraryLoadInfo turns the library XML's paths into the ones the downloaders read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibraryLoadInfoTest {

	@Test
	public void catalogPathsHangFromTheLibraryXML() {
		LibraryLoadInfo remote = LibraryLoadInfo.remoteLibraryWithIdAndRemotePath("lib1", "http://localhost:8080/libs/lib1/library.xml");
		// The relative path replaces library.xml, the last segment of the remote path, so it
		// resolves inside the lib1 folder.
		assertEquals("http://localhost:8080/libs/lib1/catalogs/cat1/infocatalog.xml",
				remote.processCatalogPath("catalogs/cat1/infocatalog.xml"));
		assertEquals("http://localhost:9090/other/cat2.pdf", remote.processCatalogPath("http://localhost:9090/other/cat2.pdf"));

		File libraryXml = new File("/data/app/sync_lib1/lib1-library.xml");
		LibraryLoadInfo local = LibraryLoadInfo.localLibraryWithPath(libraryXml, "lib1");
		// Locally the path is joined to the XML file's parent folder and returned absolute;
		// building the expected value with getAbsolutePath keeps it valid on any platform.
		assertEquals(new File("/data/app/sync_lib1/cat1/doc.pdf").getAbsolutePath(), local.processCatalogPath("cat1/doc.pdf"));
	}
}
