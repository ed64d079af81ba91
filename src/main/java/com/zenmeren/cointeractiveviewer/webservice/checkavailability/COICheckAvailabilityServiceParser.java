/*
 * SAX handler that builds a COICheckAvailabilityResult from the availability reply. startDocument
 * seeds a success result. A result element whose code attribute is ERROR turns it into a failure
 * with its message. The text of the status, code and limitPublications elements, gathered in a
 * shared buffer, fills the other fields as each element closes.
 */
package com.zenmeren.cointeractiveviewer.webservice.checkavailability;

import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.commons.webservice.BaseServiceHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <response> <result code="ERROR" message="..."></result> </response>
 * 
 * <response> <result code="OK"></result> <code>1234</code> <status>3</status> </response>
 * 
 * 
 */
public class COICheckAvailabilityServiceParser extends BaseServiceHandler {

	/**
	 * ATTR_CODE and NODE_CODE share the value "code": the first is read as an attribute of result,
	 * the second as an element name.
	 */
	public static final String ATTR_CODE = "code";
	public static final String ATTR_CODE_OK = "OK";
	public static final String ATTR_CODE_ERROR = "ERROR";
	public static final String NODE_RESULT = "result";
	public static final String ATTR_ERROR_MESSAGE = "message";

	public static final String NODE_CODE = "code";

	public static final String NODE_STATUS = "status";
	public static final String NODE_LIMIT_PUBLICATIONS = "limitPublications";

	/**
	 * Holds only the text seen since the last closing tag, because endElement clears it each time.
	 */
	private StringBuilder text = new StringBuilder();

	private COICheckAvailabilityResult result;

	@Override
	public void startDocument() throws SAXException {
		result = COICheckAvailabilityResult.createSuccessResult();
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@SuppressWarnings("unused")
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (qName.equals(NODE_RESULT)) {
			String value = atts.getValue(ATTR_CODE);
			if (value.equals(ATTR_CODE_ERROR)) {
				String errorMessage = atts.getValue(ATTR_ERROR_MESSAGE);
				// An empty message is stored as null.
				if (StringUtils.isEmpty(errorMessage)) {
					errorMessage = null;
				}
				result.setSuccess(false);
				result.setErrorMessage(errorMessage);

			}
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (qName.equals(NODE_STATUS)) {
			// Text "1", "2" and "3" maps to NORMAL, UPDATES_BLOCKED and COMPLETELY_BLOCKED; any
			// other text leaves the status that createSuccessResult set.
			if (text.toString().equals("1")) {
				result.setStatus(COICheckAvailabilityResultStatusType.NORMAL);
			} else if (text.toString().equals("2")) {
				result.setStatus(COICheckAvailabilityResultStatusType.UPDATES_BLOCKED);
			} else if (text.toString().equals("3")) {
				result.setStatus(COICheckAvailabilityResultStatusType.COMPLETELY_BLOCKED);
			}
		} else if (qName.equals(NODE_CODE)) {
			result.setCode(text.toString());
		} else if (qName.equals(NODE_LIMIT_PUBLICATIONS)) {
			// Non-numeric text throws NumberFormatException, which ends the parse.
			result.setLimitPublications(Integer.parseInt(text.toString()));
		}
		// Clearing is needed so values don't run together: without it, a code of 1234 followed by
		// a status of 3 would read as "12343".
		text.setLength(0);

	}

	@Override
	public void characters(char ch[], int start, int length) {
		// Each chunk is trimmed before it is appended, so the surrounding whitespace in "\n 3 \n"
		// leaves just "3".
		text.append(new String(ch, start, length).trim());
	}

	/**
	 * getter for result
	 * 
	 * @return the result
	 */
	public COICheckAvailabilityResult getResult() {
		// Null until startDocument has run.
		return result;
	}

}
