/*
 * Fills one ActionRule from the text of its child elements as each element ends. Element starts
 * are ignored, so nesting is not followed and every end element at any depth is treated as a
 * field. Text is gathered by characters, trimmed at the end element, matched by local name to a
 * setter and then cleared, so text of unknown elements is dropped. Numbers go through
 * Integer.parseInt, flags through Boolean.parseBoolean and dates through
 * CatalogParserUtils.parseDate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.library;

import com.zenmeren.cointeractiveviewer.model.library.ActionRule;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXLibraryActionRuleDelegate extends BaseSAXParserDelegate {

	private StringBuilder text = new StringBuilder();
	
	private Library library;
	
	private ActionRule actionRule;
	
	public SAXLibraryActionRuleDelegate(BaseSAXParserHandler mainParser, Library library, ActionRule actionRule) {
		super(mainParser);
		this.library = library;
		this.actionRule = actionRule;
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		this.text.replace(0, this.text.length(), this.text.toString().trim());
		// Names are compared case-sensitively, so an element named "Priority" matches nothing and
		// its text is discarded.
		if (localName.equals("id")) {
			this.actionRule.setId(this.text.toString());
		} else if (localName.equals("name")) {
			this.actionRule.setName(this.text.toString());
		} else if (localName.equals("priority")) {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text such as
			// "" or "high". That unchecked exception leaves endElement before the buffer is
			// cleared.
			this.actionRule.setPriority(Integer.parseInt(this.text.toString()));
		} else if (localName.equals("startDate")) {
			this.actionRule.setStartDate(CatalogParserUtils.parseDate(this.text.toString()));
		} else if (localName.equals("endDate")) {
			this.actionRule.setEndDate(CatalogParserUtils.parseDate(this.text.toString()));
		} else if (localName.equals("startHour")) {
			this.actionRule.setStartHour(Integer.parseInt(this.text.toString()));
		} else if (localName.equals("endHour")) {
			this.actionRule.setEndHour(Integer.parseInt(this.text.toString()));
		} else if (localName.equals("monday")) {
			// Boolean.parseBoolean gives true only for "true" in any letter case, so "1", "yes" or
			// empty text all give false.
			this.actionRule.setMonday(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("tuesday")) {
			this.actionRule.setTuesday(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("wednesday")) {
			this.actionRule.setWednesday(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("thursday")) {
			this.actionRule.setThursday(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("friday")) {
			this.actionRule.setFriday(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("saturday")) {
			this.actionRule.setSaturday(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("sunday")) {
			this.actionRule.setSunday(Boolean.parseBoolean(this.text.toString()));
		} else if (localName.equals("catalogId")) {
			this.actionRule.setCatalogId(this.text.toString());
		} else if (localName.equals("catalogPageNumber")) {
			this.actionRule.setCatalogPageNumber(Integer.parseInt(this.text.toString()));
		}
		// Clearing after every end element, matched or not, keeps one field's text from leaking
		// into the next. Whitespace gathered before a field's text is removed by the trim.
		text.setLength(0);
	} 
	
	@Override
	public void characters(char ch[], int start, int length) { 
		// Chunks are appended whole and the value is trimmed once in endElement, so text split
		// across callbacks keeps spaces at the split, e.g. "two " + "words" stays "two words".
		this.text.append(ch, start, length);
	}
}
