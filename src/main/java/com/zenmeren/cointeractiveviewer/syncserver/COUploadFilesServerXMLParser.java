/*
 * SAX content handler that turns each file element into a file under the app data dir, decoding
 * its base64 text as it arrives. startDocument fixes the base folder, startElement checks the name
 * attribute and opens the output, characters streams text into the decoder, and endElement closes
 * it. Because at most one output is open at a time, a file element nested inside another would
 * overwrite the open stream reference and leave the outer stream unclosed.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import android.util.Base64;
import android.util.Base64OutputStream;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.commons.webservice.BaseServiceHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class COUploadFilesServerXMLParser extends BaseServiceHandler {
	private static final String NODE_FILE = "file";
	private static final String ATTR_FILE_NAME = "name";
    		
	private File baseDir;
	private File currentFile;
	private OutputStream fos;
	/**
	 * Collects text outside file elements; it is cleared at every end tag and nothing here reads
	 * it.
	 */
	private StringBuilder text = new StringBuilder();
	private Base64OutputStream base64os;
		
	@Override
	public void startDocument() throws SAXException {
		baseDir = COInteractiveViewerApplication.getInstance().getAppDataDir();
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

	@Override
	public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException {
		if (qName.equals(NODE_FILE)) {
			// A missing name attribute makes this File constructor throw NullPointerException,
			// which ends the whole parse.
			currentFile = new File(baseDir, atts.getValue(ATTR_FILE_NAME));
			try {
				if (!isInsideBaseDir(currentFile)) {
					// Thrown inside the try, so the catch below rewraps it in a RuntimeException.
					throw new SAXException("Nombre de fichero no válido");
				}
				currentFile.getParentFile().mkdirs();
				fos = new FileOutputStream(currentFile);
				// The false flag makes the stream decode; closing it flushes the last decoded
				// bytes and closes fos as well.
				base64os = new Base64OutputStream(fos, Base64.DEFAULT, false);
			}
			catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName,String qName) throws SAXException {
		if (qName.equals(NODE_FILE)) {
			try {
				base64os.close();
				base64os = null;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		text.setLength(0);		
	}

	private boolean isInsideBaseDir(File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator stops siblings passing the prefix test: with base /data/app,
		// /data/app2/x is rejected while /data/app/x is accepted.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (base64os != null) {			
			try {
				// SAX may split text across several calls; each chunk is trimmed, so line breaks
				// and indentation around the base64 text never reach the decoder.
				base64os.write(new String(ch, start, length).trim().getBytes());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		else {
			text.append(new String(ch, start, length).trim());
		}
	}	
}
