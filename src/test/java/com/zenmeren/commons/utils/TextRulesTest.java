/*
 * Plain JUnit tests with no Robolectric runner, calling static helpers directly with fixed inputs.
 * Each test checks one helper's results, including how it handles null, missing files, read
 * failures and malformed text. Files for the MD5 checks live in a TemporaryFolder, which JUnit
 * creates before each test and deletes after it.
 */
package com.zenmeren.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Text rules other jobs rest on: version checks, base URLs, checksums, search slugs and dates.
 */
public class TextRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void versionCompareIsNumericPerPartAndNullIsLowest() {
		// Parts compare as numbers, 9 < 10; a plain string comparison would put "1.10" first.
		assertTrue(StringUtils.versionCompare("1.9", "1.10") < 0);
		// An extra nonzero part makes the longer version greater.
		assertTrue(StringUtils.versionCompare("2.0.1", "2.0") > 0);
		// A trailing ".0" makes no difference: "1.0" equals "1".
		assertEquals(0, StringUtils.versionCompare("1.0", "1"));
		// Null sorts below any version.
		assertTrue(StringUtils.versionCompare(null, "1.0") < 0);
	}

	@Test
	public void baseUrlDropsLastSegmentQueryAndTrailingSlash() {
		assertEquals("http://h/x", URLUtils.getBaseUrl("http://h/x/library.xml"));
		// The query goes before the last segment is cut, so the slash inside "path=a/b" isn't
		// taken as a path separator.
		assertEquals("http://h/x", URLUtils.getBaseUrl("http://h/x/lib.php?path=a/b"));
		assertEquals("http://h", URLUtils.getBaseUrl("http://h/library.xml"));
		// A URL with no path comes back unchanged.
		assertEquals("http://h", URLUtils.getBaseUrl("http://h"));
	}

	@Test
	public void md5OfStringFileAndStreamAgreeInLowerCaseHex() throws IOException {
		String expected = "5f4dcc3b5aa765d61d8327deb882cf99";
		assertEquals(expected, MD5Utils.calculateMD5("password"));
		// The MD5Utils classes in the two packages must give the same lowercase hex for the same
		// text.
		assertEquals(expected, com.zenmeren.cointeractiveviewer.utils.MD5Utils.calculateMD5("password"));
		File file = folder.newFile("p.txt");
		Files.write(file.toPath(), "password".getBytes(StandardCharsets.UTF_8));
		assertEquals(expected, MD5Utils.calculateMD5(file));
		assertEquals(expected, com.zenmeren.cointeractiveviewer.utils.MD5Utils.calculateMD5(new ByteArrayInputStream("password".getBytes(StandardCharsets.UTF_8))));

		InputStream failing = new InputStream() {
			public int read() throws IOException {
				throw new IOException("broken");
			}
		};
		// The cointeractiveviewer version returns null when the stream fails to read.
		assertEquals(null, com.zenmeren.cointeractiveviewer.utils.MD5Utils.calculateMD5(failing));
		// The commons version returns an empty string for a file that doesn't exist, unlike the
		// null above.
		assertEquals("", MD5Utils.calculateMD5(new File(folder.getRoot(), "missing")));
	}

	@Test
	public void unaccentifyKeepsLengthAndPositions() {
		String text = "Canción Ñandú Œuvre ß";
		String slug = SlugFroyo.unaccentify(text);
		// One character in, one character out, so a position found in the slug points to the same
		// place in the original text.
		assertEquals(text.length(), slug.length());
		// Accented letters lose their marks; Œ and ß stay as they are.
		assertEquals("Cancion Nandu Œuvre ß", slug);
	}

	@Test
	public void wsDateAcceptsItsFormatAndRejectsGarbage() throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(WebserviceUtils.parseWSDate("2015-03-01T09:30:15"));
		assertEquals(2015, calendar.get(Calendar.YEAR));
		// Calendar months start at 0, so MARCH is 2.
		assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
		assertEquals(9, calendar.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, calendar.get(Calendar.SECOND));
		// Month 13 must fail, so the parse isn't lenient; trailing "junk" must fail, so the whole
		// string has to match; the empty string must fail too.
		for (String bad : new String[] { "garbage", "2015-13-01T09:30:15", "2015-03-01T09:30:15junk", "" }) {
			try {
				WebserviceUtils.parseWSDate(bad);
				fail("accepted " + bad);
			} catch (ParseException expected) {
			}
		}

		Date utc = new ISO8601DateFormat().parse("2015-03-01T09:30:00Z");
		// The same instant written with Z and with +01:00 must give equal Dates.
		assertEquals(utc, new ISO8601DateFormat().parse("2015-03-01T10:30:00+01:00"));
		// 2015-03-01T00:00Z is 1425168000 s after the epoch; adding 9.5 h (34200 s) gives
		// 1425202200 s, that is 1425202200000 ms.
		assertEquals(1425202200000L, utc.getTime());
		try {
			new ISO8601DateFormat().parse("01/03/2015");
			fail();
		} catch (ParseException expected) {
		}
	}
}
