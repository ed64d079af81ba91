/*
 * SAX handler that turns the publications response into a result. Each publication element adds an
 * entry with its id attribute and a recursive flag, which is true only when the attribute is
 * exactly "true". Closing the publications element wraps the collected list in a success result,
 * and a result element gives a failure that carries its message attribute. The list is created in
 * startDocument, so events must come from a real parse. Whichever outcome comes last replaces the
 * earlier one, and with neither, getValidPublicationResult returns null.
 */
package com.zenmeren.cointeractiveviewer.cds.webservice.validapplicationpublications;

import com.zenmeren.commons.webservice.BaseServiceHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CDSValidApplicationPublicationsParser extends BaseServiceHandler {
	// ATTRIBUTES
	private CDSValidApplicationPublicationsResult result;
	private ArrayList<CDSValidApplicationPublicationInfo> validPublicationInfos;
	
	// XML ATTRIBUTES
	private static final String ATTR_RESULT_MESSAGE = "message";
	private static final String ATTR_PUBLICATION_ID = "id";
	private static final String ATTR_PUBLICATION_NAME = "name";
	private static final String ATTR_PUBLICATION_RECURSIVE = "recursive";
	
	// XML NODES
	private static final String NODE_RESULT = "result";
	private static final String NODE_PUBLICATIONS = "publications";
	private static final String NODE_PUBLICATION = "publication";	
	
	// MARK: - Constructor
	public CDSValidApplicationPublicationsParser() {
        super();
	}

	/**
	 * Return the ArrayList of CDSValidApplicationPublicationInfo objects parsed
	 **/
	public ArrayList<CDSValidApplicationPublicationInfo> getValidPublicationInfos(){
		return this.validPublicationInfos;
	}

	// MARK: - SAX Handling methods
	@Override
	public void startDocument() throws SAXException {
		validPublicationInfos = new ArrayList<>();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		// Matching uses qName, so a prefixed element name would not match any of these nodes.
		if (qName.equals(NODE_PUBLICATION)) {
			validPublicationInfos.add(new CDSValidApplicationPublicationInfo(atts.getValue(ATTR_PUBLICATION_ID), "true".equals(atts.getValue(ATTR_PUBLICATION_RECURSIVE))));
		} else if (qName.equals(NODE_RESULT)) {
			result = CDSValidApplicationPublicationsResult.createErrorResultWithInputStream(atts.getValue(ATTR_RESULT_MESSAGE));
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (qName.equals(NODE_PUBLICATIONS)){
			result = CDSValidApplicationPublicationsResult.createSuccessResultWithValidPublicationInfos(validPublicationInfos);
		}
	}
	
	/**
	 * @return CDSValidApplicationPublicationsResult, with the completed request
	 */
	public CDSValidApplicationPublicationsResult getValidPublicationResult(){
		return result;
	}
}
