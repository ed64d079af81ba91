package com.zenmeren.cointeractiveviewer.parser.common;

import com.zenmeren.commons.webservice.BaseServiceHandler;

/**
 * The base class from which all SAX parser delegates inherit. SAX parsers use BaseSAXParserHandler as the main SAX parser
 * for all SAX parser events, and every BaseSAXParserDelegate class should be similar to a "sub-parser" for BaseSAXParserHandler
 *
 */
public abstract class BaseSAXParserDelegate extends BaseServiceHandler{
	
	protected BaseSAXParserHandler mainParser;
	
	public BaseSAXParserDelegate(BaseSAXParserHandler mainParser){
		this.mainParser = mainParser;
	}
	    
    /**
     * Hooks called by BaseSAXParserHandler just before this delegate becomes current and just
     * before it is removed. Both are empty by default.
     */
    public void beforePushDelegate(){}
    
    public void beforePopDelegate(){}

}
