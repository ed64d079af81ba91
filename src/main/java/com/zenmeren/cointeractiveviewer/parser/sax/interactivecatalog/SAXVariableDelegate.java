/*
 * Delegate pushed while one variable element is open; the closing tag of each recognised child
 * writes the trimmed text to the matching field of the current Variable. Character data is
 * collected whatever the element and is cleared after every end tag. Type strings go through
 * CatalogParserUtils, while the ids are parsed here.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog;

import com.zenmeren.cointeractiveviewer.model.io.Variable;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills one Variable of a library or a page. One instance is reused, re-targeted by setVariable
 * before each push. Every value is read at its closing tag.
 */
public class SAXVariableDelegate extends BaseSAXParserDelegate {

	private Variable variable;
	/**
	 * Text of the element about to close, possibly built from several characters calls.
	 */
	private StringBuilder text = new StringBuilder();

	public SAXVariableDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setVariable(Variable variable) {
		this.variable = variable;
	}

	/**
	 * Attributes are not used. All values come from element text.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Trimmed so that indentation around a value is dropped; for example "\n  42 " becomes
		// "42" before the numeric parse.
		text.replace(0, text.length(), text.toString().trim());
		if (localName.equals("name")) {
			this.variable.setName(text.toString());
		}
		else if (localName.equals("type")) {
			// NUMERIC or STRING; anything else leaves the type null, which compares as text.
			this.variable.setType(CatalogParserUtils.processVariableType(text.toString()));
		}
		else if (localName.equals("calculationType")) {
			// ABSOLUTE or PAGE_SUMMATORY; the storage needs one of them.
			this.variable.setCalculationType(CatalogParserUtils.processCalculationType(text.toString()));
		}
		else if (localName.equals("initialValue")) {
			// Kept as text whatever the variable's type; nothing is converted here.
			this.variable.setInitialValue(text.toString());
		}
		else if (localName.equals("analyticsMetricId")) {
			// valueOf throws on empty or non-numeric text, which aborts the whole parse.
			this.variable.setAnalyticsMetricId(Integer.valueOf(text.toString()));
		}
		else if (localName.equals("analyticsDimensionId")) {
			// Empty or non-numeric text throws NumberFormatException, as for the metric id.
			this.variable.setAnalyticsDimensionId(Integer.valueOf(text.toString()));
		}

		// Reset so the next element starts from empty.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

}
