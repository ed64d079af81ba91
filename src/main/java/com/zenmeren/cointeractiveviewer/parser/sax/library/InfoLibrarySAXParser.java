/*
 * Parses a library XML file into a Library using a namespace-aware SAX reader, with this object as
 * the content handler. When the document starts, it pushes a StartLibrarySAXParserDelegate that
 * receives the Library under construction. Version lookup is handed to a separate
 * LibraryVersionSaxParser. Both entry points catch every exception and return null instead of
 * throwing.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.library;

import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.parser.IInfoLibraryParser;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.sax.LibraryVersionSaxParser;
import com.zenmeren.commons.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class InfoLibrarySAXParser extends BaseSAXParserHandler implements IInfoLibraryParser {

	/**
	 * Library being built by the current parse. It is replaced at the start of every
	 * parseLibraryDataWithLibraryLoadInfo call, so one instance must not run two parses at once.
	 */
	private Library library;

	@Override
	public Library parseLibraryDataWithLibraryLoadInfo(File file, LibraryLoadInfo libraryLoadInfo) { 

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness is needed because every delegate matches on localName, which SAX
		// fills in only in namespace-aware mode.
		spf.setNamespaceAware(true);

		InputStream is = null;
		
		// Created before parsing so that startDocument, which runs inside parse, can hand it to
		// the first delegate.
		this.library = new Library();
		this.library.setLibraryLoadInfo(libraryLoadInfo);
		
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xmlReader = sp.getXMLReader();
			xmlReader.setContentHandler(this); 
			// External entities are never loaded; they resolve to empty content
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			is = new FileInputStream(file);
			xmlReader.parse(new InputSource(is));
			// On any exception the partly built Library is discarded, and null is returned after
			// the stream is closed.
			return this.library;
		} catch (Exception e) {
			LogUtils.e(e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LogUtils.e(e);
			}
		}		

		return null;
	}

	@Override
	public String parseLibraryVersionWithLibraryLoadInfo(File file, LibraryLoadInfo libraryLoadInfo) { 
		try {

			LibraryVersionSaxParser libraryVersionSaxParser = new LibraryVersionSaxParser();
			return libraryVersionSaxParser.parseLibraryVersion(file);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.pushServiceHandlerDelegate(new StartLibrarySAXParserDelegate(this, this.library));
	}
}
