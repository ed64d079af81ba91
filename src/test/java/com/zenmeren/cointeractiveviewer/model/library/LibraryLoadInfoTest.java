package com.zenmeren.cointeractiveviewer.model.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * LibraryLoadInfo travels in Intents, and it turns the library XML's paths into the ones the
 * downloaders read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibraryLoadInfoTest {

	@Test
	public void survivesAParcelRoundTrip() {
		LibraryLoadInfo info = LibraryLoadInfo.remoteCdsLibraryWithPath("http://localhost:8080/lib/library.xml",
				"http://localhost:8080/lib/cds.xml", "http://localhost:8080/cds", "lib1");
		info.setCdsUsesDefaultUsername(true);
		info.setPasswordAlgorithm("MD5");

		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		LibraryLoadInfo copy = LibraryLoadInfo.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals(LibraryLoadInfoType.REMOTE_CDS, copy.getType());
		assertEquals("lib1", copy.getLibraryId());
		assertEquals("http://localhost:8080/lib/library.xml", copy.getRemotePath());
		assertEquals("http://localhost:8080/lib/cds.xml", copy.getCdsConfigPath());
		assertEquals("http://localhost:8080/cds", copy.getCdsBaseUrl());
		assertTrue(copy.isCdsUsesDefaultUsername());
		assertTrue(copy.useCDS());
		// The algorithm came along: the copy sends the MD5 of the password, not the password.
		assertEquals(info.processPassword("secret"), copy.processPassword("secret"));
		assertEquals(32, copy.processPassword("secret").length());
	}

	@Test
	public void catalogPathsHangFromTheLibraryXML() {
		LibraryLoadInfo remote = LibraryLoadInfo.remoteLibraryWithIdAndRemotePath("lib1", "http://localhost:8080/libs/lib1/library.xml");
		assertEquals("http://localhost:8080/libs/lib1/catalogs/cat1/infocatalog.xml",
				remote.processCatalogPath("catalogs/cat1/infocatalog.xml"));
		assertEquals("http://localhost:9090/other/cat2.pdf", remote.processCatalogPath("http://localhost:9090/other/cat2.pdf"));

		File libraryXml = new File("/data/app/sync_lib1/lib1-library.xml");
		LibraryLoadInfo local = LibraryLoadInfo.localLibraryWithPath(libraryXml, "lib1");
		assertEquals(new File("/data/app/sync_lib1/cat1/doc.pdf").getAbsolutePath(), local.processCatalogPath("cat1/doc.pdf"));
	}
}
