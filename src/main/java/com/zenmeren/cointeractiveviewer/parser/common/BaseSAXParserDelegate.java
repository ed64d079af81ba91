package com.zenmeren.cointeractiveviewer.parser.common;

import com.zenmeren.commons.webservice.BaseServiceHandler;

/**
 * The base class from which all SAX parser delegates inherit. SAX parsers use BaseSAXParserHandler as the main SAX parser
 * for all SAX parser events, and every BaseSAXParserDelegate class should be similar to a "sub-parser" for BaseSAXParserHandler
 *
 */
public abstract class BaseSAXParserDelegate extends BaseServiceHandler{
	
	protected BaseSAXParserHandler mainParser;
	
	// Whitespace seen after the last non-whitespace text, kept until more text follows
	private final StringBuilder pendingSpace = new StringBuilder();
	
	public BaseSAXParserDelegate(BaseSAXParserHandler mainParser){
		this.mainParser = mainParser;
	}
	
	/**
	 * Appends one characters() chunk to text, for delegates whose subclasses read text in
	 * endElement before calling super. Leading and trailing whitespace of element text is dropped;
	 * whitespace between chunks is kept once more text follows it.
	 */
	protected void appendTrimmed(StringBuilder text, char[] ch, int start, int length) {
		String chunk = new String(ch, start, length);
		String content = chunk.trim();
		if (content.length() == 0) {
			if (text.length() > 0) {
				this.pendingSpace.append(chunk);
			}
			return;
		}
		int end = chunk.indexOf(content) + content.length();
		if (text.length() > 0) {
			text.append(this.pendingSpace).append(chunk, 0, end);
		} else {
			text.append(content);
		}
		this.pendingSpace.setLength(0);
		this.pendingSpace.append(chunk, end, chunk.length());
	}
	    
    /**
     * Hooks called by BaseSAXParserHandler just before this delegate becomes current and just
     * before it is removed. Both are empty by default.
     */
    public void beforePushDelegate(){}
    
    public void beforePopDelegate(){}

}
