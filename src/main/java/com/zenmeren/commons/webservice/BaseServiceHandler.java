package com.zenmeren.commons.webservice;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX handlers that read the XML of services, libraries and catalogs. Each is set as the
 * ContentHandler of an XMLReader and overrides the SAX events it needs.
 */
public abstract class BaseServiceHandler extends DefaultHandler {

}
