/*
 * Parses the request body as XML with SAX, letting COUploadFilesServerXMLParser write each file
 * element to disk as the body streams in. The reply is success, or an error carrying the
 * exception's message. Files finished before a failure stay on disk.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import fi.iki.elonen.NanoHTTPD;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class COUploadFilesServerHandler extends	COInteractiveBaseSyncServiceRequestHandler {

	@Override
	public NanoHTTPD.Response handleRequest(NanoHTTPD.IHTTPSession session) {
		NanoHTTPD.Response response;
		// A new factory and parser for every request, so no parser state is shared between
		// concurrent uploads.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			SAXParser sParser = factory.newSAXParser();
			XMLReader xmlReader = sParser.getXMLReader();
			// The request body is untrusted: never resolve external entities
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			COUploadFilesServerXMLParser xmlHandler = new COUploadFilesServerXMLParser();
			xmlReader.setContentHandler(xmlHandler);
			
			xmlReader.parse(new InputSource(getPOSTBody(session)));
			
            response = this.createSuccessResponseMessage(null);
        }
        catch(Exception e) {
        	e.printStackTrace();
            // A rejected file name arrives wrapped by the content handler, so the message reads
            // "org.xml.sax.SAXException: Nombre de fichero no válido".
            response = this.createErrorResponseWithMessage(e.getMessage());
        }
		
		return response;
	}
}
