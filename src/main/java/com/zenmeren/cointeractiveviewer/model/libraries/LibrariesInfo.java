/*
 * Keeps the list of library load entries that is stored in an XML file and converts between that
 * file and LibraryLoadInfo objects. The constructor reads the file through reloadLibrariesInfo,
 * which replaces the in-memory list with one entry per libraryLoadInfo element. Callers then read
 * or change that list and call save, which overwrites the file with a libraries root holding one
 * element per entry. Decoding and serialising both switch on the library type and share the
 * attribute-name constants, so the two directions have to be changed together.
 */
package com.zenmeren.cointeractiveviewer.model.libraries;

import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfoType;
import com.zenmeren.cointeractiveviewer.utils.DOMElementWithMemory;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.commons.xml.SimpleXMLSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class LibrariesInfo {
	/**
	 * These are the element and attribute names of the file format; reading and writing use the
	 * same constants, so renaming one changes what existing files must contain to be read back.
	 */
	private static final String NODE_LIBRARIES 	= "libraries";
	private static final String NODE_LIBRARY_LOAD_INFO = "libraryLoadInfo";

	private static final String ATTR_LIBRARY_ID_ELEMENT = "libraryId";
	private static final String ATTR_LOCAL_PATH_ELEMENT = "localPath";
	private static final String ATTR_REMOTE_PATH_ELEMENT = "remotePath";
	private static final String ATTR_CDS_CONFIG_URL_ELEMENT = "cdsConfig";
	private static final String ATTR_CDS_BASE_URL_ELEMENT = "cdsBaseUrl";
	private static final String ATTR_CDS_USES_DEFAULT_USERNAME = "cdsUseDefaultUsername";
	private static final String ATTR_CDS_PASSWORD_ALGORITHM = "cdsPasswordAlgorithm";
	private static final String ATTR_TYPE_ELEMENT = "type";
	private static final String ATTR_TITLE_ELEMENT = "title";

	/**
	 * These values go in the type attribute; LibraryLoadInfoType.REMOTE_LIBRARY_ID is written as
	 * REMOTE_LIBRARY, and decoding maps each value back to a LibraryLoadInfo factory method.
	 */
	private static final String ATTR_FILE_SHARING_XML_VALUE = "FILE_SHARING";
	private static final String ATTR_REMOTE_LIBRARY_XML_VALUE = "REMOTE_LIBRARY";
	private static final String ATTR_ABSOLUTE_URL_XML_VALUE = "ABSOLUTE_URL";
	private static final String ATTR_REMOTE_CDS_XML_VALUE = "REMOTE_CDS";
	private static final String ATTR_LOCAL_CDS_XML_VALUE = "LOCAL_CDS";

	/**
	 * This file is read by reloadLibrariesInfo and overwritten by save; when it is null, reloading
	 * leaves the list empty.
	 */
	private File librariesInfoFile;
	/**
	 * Holds the entries in the order they were decoded; the getter hands out this same list, so
	 * edits reach the file only after save.
	 */
	private ArrayList<LibraryLoadInfo> librariesLoadInfo;



	/**
	 * Reads the file at once, so a malformed file makes construction throw a RuntimeException,
	 * while a missing or empty file gives an empty list.
	 */
	public LibrariesInfo(File librariesInfoFile) {
		this.librariesInfoFile = librariesInfoFile;
		this.librariesLoadInfo = new ArrayList<LibraryLoadInfo>();

		reloadLibrariesInfo();
	}


	public File getLibrariesInfoFile() {
		return librariesInfoFile;
	}


	/**
	 * Only replaces the path and does not reload, so a following save writes the current entries
	 * to the new file.
	 */
	public void setLibrariesInfoFile(File librariesInfoFile) {
		this.librariesInfoFile = librariesInfoFile;
	}


	public ArrayList<LibraryLoadInfo> getLibrariesLoadInfo() {
		return librariesLoadInfo;
	}


	public void setLibrariesLoadInfo(ArrayList<LibraryLoadInfo> librariesLoadInfo) {
		this.librariesLoadInfo = librariesLoadInfo;
	}


	/**
	 * Concatenates each entry's downloaded and valid catalogs in list order; with no entries the
	 * result is empty.
	 */
	public ArrayList<LibraryCatalog> getDownloadedCatalogsAndValid() {
		ArrayList<LibraryCatalog> catalogs = new ArrayList<LibraryCatalog>();

		for (LibraryLoadInfo libraryLoadInfo : librariesLoadInfo) {
			catalogs.addAll(libraryLoadInfo.getDownloadedCatalogsAndValid());
		}

		return catalogs;
	}


	public void reloadLibrariesInfo() {
		// Clearing first means that the early return below leaves an empty list rather than stale
		// entries.
		librariesLoadInfo.clear();

		// A null path, a file that does not exist or a zero-length file counts as having no
		// libraries rather than as an error.
		if (librariesInfoFile == null || !librariesInfoFile.exists() || librariesInfoFile.length() == 0)
			return;

		Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // Reject DOCTYPE declarations where the parser supports it, so no external entities get resolved
            try {
                // Parsers that do not know this feature throw ParserConfigurationException, which
                // is swallowed so that parsing still goes ahead.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = dbf.newDocumentBuilder();
            doc = builder.parse(librariesInfoFile);
        } catch (Exception e) {
            LogUtils.e(e);
            throw new RuntimeException(e);
        }

        DOMElementWithMemory doce = new DOMElementWithMemory(doc.getDocumentElement());

        ArrayList<DOMElementWithMemory> libraryLoadInfoElements = doce.getChildElementsWithName(NODE_LIBRARY_LOAD_INFO);
        // Entries are appended in the order in which getChildElementsWithName returns the
        // libraryLoadInfo elements.
        for (DOMElementWithMemory libraryLoadInfoElement : libraryLoadInfoElements) {
        	LibraryLoadInfo libraryInfo = decodeLibraryLoadInfoElement(libraryLoadInfoElement);
        	librariesLoadInfo.add(libraryInfo);
        }


	}


	/**
	 * Picks the LibraryLoadInfo factory from the type attribute. libraryId is read with
	 * getAttributeAsStringNullIfEmpty in every branch except REMOTE_LIBRARY, which uses
	 * getAttributeAsString. A type value outside the five known ones returns null.
	 */
	private LibraryLoadInfo decodeLibraryLoadInfoElement(DOMElementWithMemory libraryLoadInfoElement) {
		LibraryLoadInfo libraryInfo;

		String type = libraryLoadInfoElement.getAttributeAsString(ATTR_TYPE_ELEMENT);
		if (type.equals(ATTR_FILE_SHARING_XML_VALUE)) {
			libraryInfo = LibraryLoadInfo.localLibraryWithPath(new File(libraryLoadInfoElement.getAttributeAsString(ATTR_LOCAL_PATH_ELEMENT)),
					libraryLoadInfoElement.getAttributeAsStringNullIfEmpty(ATTR_LIBRARY_ID_ELEMENT));
		} else if (type.equals(ATTR_REMOTE_LIBRARY_XML_VALUE)) {
			libraryInfo = LibraryLoadInfo.remoteLibraryWithIdAndRemotePath(libraryLoadInfoElement.getAttributeAsString(ATTR_LIBRARY_ID_ELEMENT),
					libraryLoadInfoElement.getAttributeAsString(ATTR_REMOTE_PATH_ELEMENT));
		} else if (type.equals(ATTR_ABSOLUTE_URL_XML_VALUE)) {
			libraryInfo = LibraryLoadInfo.remoteLibraryWithPath(libraryLoadInfoElement.getAttributeAsString(ATTR_REMOTE_PATH_ELEMENT),
					libraryLoadInfoElement.getAttributeAsStringNullIfEmpty(ATTR_LIBRARY_ID_ELEMENT));
		} else if (type.equals(ATTR_LOCAL_CDS_XML_VALUE)) {
			libraryInfo = LibraryLoadInfo.localCdsLibraryWithFile(new File(libraryLoadInfoElement.getAttributeAsString(ATTR_LOCAL_PATH_ELEMENT)),
					new File(libraryLoadInfoElement.getAttributeAsString(ATTR_CDS_CONFIG_URL_ELEMENT)),
					libraryLoadInfoElement.getAttributeAsStringNullIfEmpty(ATTR_LIBRARY_ID_ELEMENT));
			libraryInfo.setCdsBaseUrl(libraryLoadInfoElement.getAttributeAsString(ATTR_CDS_BASE_URL_ELEMENT));
			// Only the exact text true sets the flag; any other value reads as false.
			libraryInfo.setCdsUsesDefaultUsername("true".equals(libraryLoadInfoElement.getAttributeAsString(ATTR_CDS_USES_DEFAULT_USERNAME)));
			libraryInfo.setPasswordAlgorithm(libraryLoadInfoElement.getAttributeAsString(ATTR_CDS_PASSWORD_ALGORITHM));
		} else if (type.equals(ATTR_REMOTE_CDS_XML_VALUE)) {
			// The base URL is passed to the factory here and is also set again below from the same
			// attribute.
			libraryInfo = LibraryLoadInfo.remoteCdsLibraryWithPath(
					libraryLoadInfoElement.getAttributeAsString(ATTR_REMOTE_PATH_ELEMENT),
					libraryLoadInfoElement.getAttributeAsString(ATTR_CDS_CONFIG_URL_ELEMENT),
					libraryLoadInfoElement.getAttributeAsString(ATTR_CDS_BASE_URL_ELEMENT),
					libraryLoadInfoElement.getAttributeAsStringNullIfEmpty(ATTR_LIBRARY_ID_ELEMENT));
			libraryInfo.setCdsBaseUrl(libraryLoadInfoElement.getAttributeAsString(ATTR_CDS_BASE_URL_ELEMENT));
			libraryInfo.setCdsUsesDefaultUsername("true".equals(libraryLoadInfoElement.getAttributeAsString(ATTR_CDS_USES_DEFAULT_USERNAME)));
			libraryInfo.setPasswordAlgorithm(libraryLoadInfoElement.getAttributeAsString(ATTR_CDS_PASSWORD_ALGORITHM));
		} else {
			libraryInfo = null;
		}

		return libraryInfo;
	}


	/**
	 * Overwrites the whole file with the current list in list order. Any failure is rethrown
	 * unchecked. The stream is closed in finally on both paths, and an error while closing is only
	 * printed.
	 */
	public void save() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(librariesInfoFile);
			SimpleXMLSerializer ser = new SimpleXMLSerializer(fos, "UTF-8");
			ser.startDocument("UTF-8");
			ser.startNode(NODE_LIBRARIES);

			for (LibraryLoadInfo libraryLoadInfo : librariesLoadInfo) {
				serializeLibraryLoadInfo(ser, libraryLoadInfo);
			}

			ser.closeNode();
			ser.endDocument();

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Linear search that returns the first entry whose id equals libraryId, or null if none does.
	 * libraryId must be non-null because equals is called on it, and entries with a null id never
	 * match.
	 */
	public LibraryLoadInfo getLibraryLoadInfoForLibraryId(String libraryId) {
		for(LibraryLoadInfo libraryLoadInfo : librariesLoadInfo) {
			if (libraryId.equals(libraryLoadInfo.getLibraryId())) {
				return libraryLoadInfo;
			}
		}
		return null;
	}



	/**
	 * Writes one libraryLoadInfo element whose attributes depend on the entry type, mirroring
	 * decodeLibraryLoadInfoElement; a type outside the five handled here gets an element with no
	 * attributes.
	 */
	public void serializeLibraryLoadInfo(SimpleXMLSerializer ser, LibraryLoadInfo libraryInfo) {
		ser.startNode(NODE_LIBRARY_LOAD_INFO);

		if (libraryInfo.getType().equals(LibraryLoadInfoType.FILE_SHARING)) {
			addAttribute(ser, ATTR_TYPE_ELEMENT, ATTR_FILE_SHARING_XML_VALUE);
			// Paths are stored absolute, so a relative local file is written resolved against the
			// current working directory.
			addAttribute(ser, ATTR_LOCAL_PATH_ELEMENT, libraryInfo.getLocalFile().getAbsolutePath());
			addAttribute(ser, ATTR_LIBRARY_ID_ELEMENT, libraryInfo.getLibraryId());
		}
		else if (libraryInfo.getType().equals(LibraryLoadInfoType.REMOTE_LIBRARY_ID)) {
			addAttribute(ser, ATTR_TYPE_ELEMENT, ATTR_REMOTE_LIBRARY_XML_VALUE);
			addAttribute(ser, ATTR_LIBRARY_ID_ELEMENT, libraryInfo.getLibraryId());
			addAttribute(ser, ATTR_REMOTE_PATH_ELEMENT, libraryInfo.getRemotePath());
		}
		else if (libraryInfo.getType().equals(LibraryLoadInfoType.ABSOLUTE_URL)) {
			addAttribute(ser, ATTR_TYPE_ELEMENT, ATTR_ABSOLUTE_URL_XML_VALUE);
			addAttribute(ser, ATTR_REMOTE_PATH_ELEMENT, libraryInfo.getRemotePath());
			addAttribute(ser, ATTR_LIBRARY_ID_ELEMENT, libraryInfo.getLibraryId());
		}
		else if (libraryInfo.getType().equals(LibraryLoadInfoType.REMOTE_CDS)) {
			addAttribute(ser, ATTR_TYPE_ELEMENT, ATTR_REMOTE_CDS_XML_VALUE);
			addAttribute(ser, ATTR_REMOTE_PATH_ELEMENT, libraryInfo.getRemotePath());
			addAttribute(ser, ATTR_CDS_CONFIG_URL_ELEMENT, libraryInfo.getCdsConfigPath());
			addAttribute(ser, ATTR_CDS_BASE_URL_ELEMENT, libraryInfo.getCdsBaseUrl());
			addAttribute(ser, ATTR_LIBRARY_ID_ELEMENT, libraryInfo.getLibraryId());
			// The flag is written as the text true or false, matching the "true".equals test used
			// when reading.
			addAttribute(ser, ATTR_CDS_USES_DEFAULT_USERNAME, libraryInfo.isCdsUsesDefaultUsername() ? "true" : "false");
			addAttribute(ser, ATTR_CDS_PASSWORD_ALGORITHM, libraryInfo.getPasswordAlgorithm());
		}
		else if (libraryInfo.getType().equals(LibraryLoadInfoType.LOCAL_CDS)) {
			addAttribute(ser, ATTR_TYPE_ELEMENT, ATTR_LOCAL_CDS_XML_VALUE);
			addAttribute(ser, ATTR_LOCAL_PATH_ELEMENT, libraryInfo.getLocalFile().getAbsolutePath());
			addAttribute(ser, ATTR_CDS_CONFIG_URL_ELEMENT, libraryInfo.getCdsConfigPath());
			addAttribute(ser, ATTR_CDS_BASE_URL_ELEMENT, libraryInfo.getCdsBaseUrl());
			addAttribute(ser, ATTR_LIBRARY_ID_ELEMENT, libraryInfo.getLibraryId());
			addAttribute(ser, ATTR_CDS_USES_DEFAULT_USERNAME, libraryInfo.isCdsUsesDefaultUsername() ? "true" : "false");
			addAttribute(ser, ATTR_CDS_PASSWORD_ALGORITHM, libraryInfo.getPasswordAlgorithm());
		}

		ser.closeNode();
	}


	/**
	 * Leaves out any attribute whose value StringUtils.isEmpty reports as empty, so an unset
	 * library id or password algorithm is absent from the file.
	 */
	private void addAttribute(SimpleXMLSerializer ser, String name, String value) {
		if (!StringUtils.isEmpty(value))
			ser.addAttribute(name, value);
	}


	/**
	 * Removes the entry's local files first. It then drops the first list element equal to libInfo
	 * and rewrites the file at once, so the saved file matches the list.
	 */
	public void deleteLibraryInfo(LibraryLoadInfo libInfo) {
		libInfo.removeLocalFiles();
		librariesLoadInfo.remove(libInfo);
		save();
	}
}
