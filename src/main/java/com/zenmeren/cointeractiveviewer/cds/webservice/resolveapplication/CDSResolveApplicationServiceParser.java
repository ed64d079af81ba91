/*
 * A SAX handler that reads the resolver's reply and builds a CDSResolveApplicationResult from the
 * attributes of its result element. Only startElement does any work; endDocument and endElement
 * are empty. getResolveApplicationResult is read after the parse finishes.
 */
package com.zenmeren.cointeractiveviewer.cds.webservice.resolveapplication;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.webservice.BaseServiceHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CDSResolveApplicationServiceParser extends BaseServiceHandler {
	
	private static final String NODE_RESULT = "result";
	private static final String ATTR_RESULT_CODE = "code";
	private static final String ATTR_RESULT_MESSAGE = "message";
	private static final String ATTR_RESULT_APPLICATION_MANAGER_URL = "applicationManagerUrl";
	private static final String ATTR_RESULT_APPLICATION_ID = "applicationId";
	private static final String ATTR_RESULT_CDS_CONFIG_URL = "cdsConfigUrl";
	
	private CDSResolveApplicationResult result;
	
	@Override
	public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
		// Matches on the qualified name. The code attribute picks the outcome: OK gives a success
		// built from three attributes, APPLICATION_ID_INCORRECT gives a translated incorrect-code
		// message, and any other code gives the server's own message attribute. A second result
		// element would replace the first.
		if (qName.equals(NODE_RESULT)) {
			String code = atts.getValue(ATTR_RESULT_CODE);
			if (code.equals("OK")) {
				result = CDSResolveApplicationResult.createSuccessResultWithApplicationInfo(
						atts.getValue(ATTR_RESULT_APPLICATION_MANAGER_URL),
						atts.getValue(ATTR_RESULT_APPLICATION_ID),
						atts.getValue(ATTR_RESULT_CDS_CONFIG_URL));
			}else if (code.equals("APPLICATION_ID_INCORRECT")) {
				result = CDSResolveApplicationResult.createErrorResultWithMessage(I18nUtils.getTranslatedResource(R.string.TR_EL_CODIGO_INTRODUCIDO_ES_INCORRECTO));
			} else {
				result = CDSResolveApplicationResult.createErrorResultWithMessage(atts.getValue(ATTR_RESULT_MESSAGE));
			}
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		
	}
	
	@Override
	public void endElement(String namespaceURI, String localName,
            String qName) throws SAXException {
		
	}
	
	public CDSResolveApplicationResult getResolveApplicationResult() {
		return result;
	}
	
}
