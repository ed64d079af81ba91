/*
 * Wraps the inherited stream parse so that a failure is logged and becomes a null version instead
 * of an exception.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.intelligentfolder;

import com.zenmeren.cointeractiveviewer.parser.sax.LibraryVersionSaxParser;

import java.io.InputStream;

/**
 * Reads only the version of an intelligent folder XML: the text of the version element directly
 * under the root, as in a library XML (the child catalogs' version elements sit deeper and are
 * skipped). Null when there is none or the XML cannot be read.
 */
public class IntelligentFolderVersionSAXParser extends LibraryVersionSaxParser {

	public String parseIntelligentFolderVersion(final InputStream is) {
		try {
			return parseVersion(is);
		} catch (Exception e) {
			// The stream is not closed here; the caller keeps ownership of it.
			e.printStackTrace();
			return null;
		}
	}
}
