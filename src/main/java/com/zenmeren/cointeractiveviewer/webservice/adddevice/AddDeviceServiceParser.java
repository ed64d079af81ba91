/*
 * SAX handler for the add-device reply, where only the result element matters. Its code attribute
 * picks the outcome: OK gives success, APPLICATION_ID_INCORRECT gives a translated error, and
 * anything else gives an error carrying the message attribute.
 */
package com.zenmeren.cointeractiveviewer.webservice.adddevice;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.webservice.BaseServiceHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddDeviceServiceParser extends BaseServiceHandler {

	// XML constants
	private static final String NODE_RESULT = "result";

	private static final String ATTR_RESULT_CODE = "code";
	private static final String ATTR_RESULT_MESSAGE = "message";

	/**
	 * Stays null when the reply has no result element, so getResult then returns null.
	 */
	private AddDeviceResult result;

	@Override
	public void endDocument() throws SAXException {
	}

	@SuppressWarnings("unused")
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Matches on qName, and a later result element overwrites the outcome of an earlier one.
		if (qName.equals(NODE_RESULT)) {
			String code = atts.getValue(ATTR_RESULT_CODE);
			if (code.equals("OK")) {
				result = AddDeviceResult.createSuccessResult();
			} else if (code.equals("APPLICATION_ID_INCORRECT")) {
				result = AddDeviceResult
						.createErrorResultWithMessage(I18nUtils.getTranslatedResource(R.string.TR_EL_CODIGO_INTRODUCIDO_ES_INCORRECTO));
			} else {
				result = AddDeviceResult.createErrorResultWithMessage(atts.getValue(ATTR_RESULT_MESSAGE));
			}
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

	}

	/**
	 * getter for result
	 * 
	 * @return the result
	 */
	public AddDeviceResult getResult() {
		return result;
	}
}
