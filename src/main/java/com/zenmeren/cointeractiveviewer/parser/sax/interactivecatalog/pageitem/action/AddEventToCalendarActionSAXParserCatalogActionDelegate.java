/*
 * Fills an AddEventToCalendarAction from the elements inside its action block. Title, description
 * and address are kept as read, and both dates go through CatalogParserUtils.parseDateTime. Any
 * other element falls back to the fields shared by all actions in the base delegate.
 * setCatalogAction must run before the first element closes, or the typed field is still null.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.AddEventToCalendarAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import org.xml.sax.SAXException;

public class AddEventToCalendarActionSAXParserCatalogActionDelegate extends
		BasicInteractiveCatalogSAXParserCatalogActionDelegate {

	protected AddEventToCalendarAction catalogAction;

	public AddEventToCalendarActionSAXParserCatalogActionDelegate(
			BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setCatalogAction(AddEventToCalendarAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("title")) {
			this.catalogAction.setTitle(this.text.toString());
		} else if (localName.equals("eventDescription")) {
			this.catalogAction.setEventDescription(this.text.toString());
		} else if (localName.equals("eventAddress")) {
			this.catalogAction.setEventAddress(this.text.toString());
		} else if (localName.equals("startDate")) {
			// Both dates use the same parser, so start and end follow one text format. Whether the
			// end comes after the start is not checked here.
			this.catalogAction.setStartDate(CatalogParserUtils
					.parseDateTime(this.text.toString()));
		} else if (localName.equals("endDate")) {
			this.catalogAction.setEndDate(CatalogParserUtils
					.parseDateTime(this.text.toString()));
		} else {
			super.endElement(uri, localName, qName);
		}
		this.text.setLength(0); // Clear the text
	}

}
