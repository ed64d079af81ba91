/*
 * Drives a stack of delegates through one SAX document, counting element depth so each delegate is
 * removed when the element it was pushed for closes. startDocument must run before any push,
 * because it creates the stack. A delegate must also be pushed before the first startElement,
 * because every event goes to the current one.
 */
package com.zenmeren.cointeractiveviewer.parser.common;

import com.zenmeren.commons.webservice.BaseServiceHandler;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The main SAX parser handler. It forwards all SAX parser events to the current BaseSAXParserDelegate,
 * which acts as a "sub-parser" and is popped when the element it was pushed in ends.
 *
 */
public abstract class BaseSAXParserHandler extends BaseServiceHandler {

	/**
	 * Pairs a delegate with the depth that, once reached again on an end tag, pops it.
	 */
	class ParserDelegateLevel{
		BaseSAXParserDelegate delegate;
		int level;
		
		public ParserDelegateLevel(BaseSAXParserDelegate delegate, int level){
			this.delegate = delegate;
			this.level = level;
		}
	}
	
	private LinkedList<ParserDelegateLevel> parserDelegateLevelQueue;
	private ParserDelegateLevel currentParserDelegateLevel;
	private int currentLevel = 0;

	@Override
	public void startDocument() throws SAXException {
		parserDelegateLevelQueue = new LinkedList<BaseSAXParserHandler.ParserDelegateLevel>();
		currentLevel = 0;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	public void pushServiceHandlerDelegate(BaseSAXParserDelegate delegate){
		// Called from within a startElement after the depth was raised, so the stored level is the
		// parent's depth. For example, a push at <item> on depth 2 gives level 1; children at
		// depth 3 go to the new delegate, and at </item> the depth drops to 1 and the delegate is
		// popped. A delegate pushed before any element gets level -1 and is never popped.
		currentParserDelegateLevel = new ParserDelegateLevel(delegate, currentLevel-1);
		delegate.beforePushDelegate();
		// LinkedList.push adds at the head, and remove and peek below also use the head, so the
		// list acts as a stack.
		parserDelegateLevelQueue.push(currentParserDelegateLevel);
	}
	
	public void popServiceHandlerDelegate(){
		currentParserDelegateLevel.delegate.beforePopDelegate();
		parserDelegateLevelQueue.remove();
		currentParserDelegateLevel = parserDelegateLevelQueue.peek();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		currentLevel++;
		currentParserDelegateLevel.delegate.startElement(namespaceURI, localName, qName, atts);
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		currentLevel--;
		// Popping happens before dispatch, so the closing tag goes to the outer delegate that did
		// the push.
		if(currentLevel == currentParserDelegateLevel.level){
			popServiceHandlerDelegate();
		}		
		currentParserDelegateLevel.delegate.endElement(namespaceURI, localName, qName);
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentParserDelegateLevel.delegate.characters(ch, start, length);
	}

}
