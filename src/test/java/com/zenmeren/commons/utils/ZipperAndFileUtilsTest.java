/*
 * Runs under Robolectric and builds its own inputs in a TemporaryFolder: zip writes an archive
 * from name/content pairs, while write and read handle UTF-8 text files. Zipper.unzip is checked
 * from a File and from an InputStream, and must return false, not throw, for a file that isn't a
 * zip or doesn't exist. FileUtils is checked for a recursive copy, deleting a tree with or without
 * its root, replacing a file by a move, and taking names out of paths and URLs.
 */
package com.zenmeren.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Unpacking catalogs and libraries, and the file moves the downloaders make around them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZipperAndFileUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void zipUnpacksWithSubfoldersFromFileAndStreamAndBadZipFails() throws Exception {
		// The archive has no directory entries, so unzip must create images/pages itself before
		// writing 1.png.
		File zip = zip("cat.zip", "infocatalog.xml", "<catalog/>", "images/pages/1.png", "png");

		File fromFile = new File(folder.getRoot(), "fromFile");
		assertTrue(new Zipper().unzip(zip, fromFile));
		assertEquals("<catalog/>", read(new File(fromFile, "infocatalog.xml")));
		assertEquals("png", read(new File(fromFile, "images/pages/1.png")));

		File fromStream = new File(folder.getRoot(), "fromStream");
		InputStream in = new FileInputStream(zip);
		// The test opens and closes the stream itself, so unzip isn't relied on to close it.
		assertTrue(new Zipper().unzip(in, fromStream));
		in.close();
		assertEquals("png", read(new File(fromStream, "images/pages/1.png")));

		File garbage = folder.newFile("garbage.zip");
		Files.write(garbage.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		// Plain text isn't a zip: unzip reports false instead of throwing.
		assertFalse(new Zipper().unzip(garbage, new File(folder.getRoot(), "g")));
		assertFalse(new Zipper().unzip(new File(folder.getRoot(), "missing.zip"), new File(folder.getRoot(), "m")));
	}

	@Test
	public void deleteKeepsRootOnlyWhenAskedAndCopyAndMoveKeepContents() throws Exception {
		File dir = folder.newFolder("lib");
		write(new File(dir, "a/b/c.txt"), "c");
		write(new File(dir, "top.txt"), "t");

		File copy = new File(folder.getRoot(), "copy");
		FileUtils.copyDirectory(dir, copy);
		assertEquals("c", read(new File(copy, "a/b/c.txt")));
		assertEquals("t", read(new File(copy, "top.txt")));

		// With false the root folder stays, but all files and subfolders under it go, so it lists
		// 0 entries.
		assertTrue(FileUtils.deleteDirectory(dir, false));
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);
		// With true the root folder goes too.
		assertTrue(FileUtils.deleteDirectory(copy, true));
		assertFalse(copy.exists());

		File tmp = new File(folder.getRoot(), "library.xml.tmp");
		File target = new File(folder.getRoot(), "library.xml");
		write(tmp, "new");
		write(target, "old");
		// The target already holds "old"; the move must overwrite it and leave no .tmp file
		// behind.
		FileUtils.moveFile(tmp, target);
		assertEquals("new", read(target));
		assertFalse(tmp.exists());
	}

	@Test
	public void pathPartsNameTheLastSegment() {
		// Works on a URL too: the part after the last slash, extension included.
		assertEquals("infocatalog.xml", FileUtils.getBaseName("http://h/lib/7/infocatalog.xml"));
		assertEquals("c.pdf", FileUtils.getFileName("/sdcard/a/b/c.pdf"));
		// The extension comes back in lower case: "DOC.PDF" gives "pdf".
		assertEquals("pdf", FileUtils.getExtension(new File("/x/DOC.PDF")));
		// A dot in a folder name doesn't count, so a last segment without one gives "".
		assertEquals("", FileUtils.getExtension("a.dir/noext"));
	}

	/**
	 * Takes entry names and contents in pairs; an odd count throws ArrayIndexOutOfBoundsException
	 * at i + 1.
	 */
	private File zip(String name, String... namesAndContents) throws IOException {
		File zip = new File(folder.getRoot(), name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (int i = 0; i < namesAndContents.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndContents[i]));
			out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		out.close();
		return zip;
	}

	private static void write(File file, String text) throws IOException {
		// Creates the missing parent folders, such as a/b for a/b/c.txt.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
