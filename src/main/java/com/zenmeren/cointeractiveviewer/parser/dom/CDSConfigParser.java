/*
 * Parses an XML document, given as a file, a stream or an already built DOM, and copies CDS
 * settings read from children of its root element into a LibraryLoadInfo. The File and InputStream
 * overloads each build a namespace-aware DocumentBuilder, parse, and hand the Document to the
 * third overload, which does all the field mapping; parser and I/O errors reach the caller as
 * exceptions.
 */
package com.zenmeren.cointeractiveviewer.parser.dom;

import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.utils.DOMElementWithMemory;
import com.zenmeren.commons.utils.StringUtils;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads optional CDSConfig package with CDS data.
 */
public class CDSConfigParser {

	public static void fillLibraryLoadInfoWithCDSConfig(File libraryFile, LibraryLoadInfo libraryLoadInfo) throws Exception {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setNamespaceAware(true);
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		Document document = builder.parse(libraryFile);
		fillLibraryLoadInfoWithCDSConfig(document, libraryLoadInfo);
	}

	public static void fillLibraryLoadInfoWithCDSConfig(InputStream inputStream, LibraryLoadInfo libraryLoadInfo)
			throws Exception {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setNamespaceAware(true);
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		Document document = builder.parse(inputStream);
		fillLibraryLoadInfoWithCDSConfig(document, libraryLoadInfo);
	}

	public static void fillLibraryLoadInfoWithCDSConfig(Document document, LibraryLoadInfo libraryLoadInfo) {
		DOMElementWithMemory resultElement = new DOMElementWithMemory(document.getDocumentElement());
		libraryLoadInfo.setCdsBaseUrl(resultElement.getChildValueAsString("cdsUrl"));
		libraryLoadInfo.setLibraryId(resultElement.getChildValueAsString("cdsLibraryId"));
		// False is passed as the fallback for cdsUseDefaultUsername.
		libraryLoadInfo.setCdsUsesDefaultUsername(resultElement.getChildValueAsBoolean("cdsUseDefaultUsername", false));
		// Unlike cdsUrl and cdsLibraryId, which are always assigned, the password algorithm is set
		// only when the child value is non-empty, so a value already held by libraryLoadInfo
		// survives a missing or empty element.
		String alg = resultElement.getChildValueAsString("cdsPasswordAlgorithm");
		if (!StringUtils.isEmpty(alg))
			libraryLoadInfo.setPasswordAlgorithm(alg);
	}
}
