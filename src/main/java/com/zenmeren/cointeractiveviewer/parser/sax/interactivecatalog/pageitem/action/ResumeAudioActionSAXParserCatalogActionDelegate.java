/*
 * Parses the children of a resume-audio action element. The action handed to setCatalogAction is
 * shared with the base delegate. endElement fills the item id from the collected text and lets the
 * base handle every other element name.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ResumeAudioAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class ResumeAudioActionSAXParserCatalogActionDelegate extends BasicInteractiveCatalogSAXParserCatalogActionDelegate {
	
	public ResumeAudioActionSAXParserCatalogActionDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	protected ResumeAudioAction catalogAction;
			
	public void setCatalogAction(ResumeAudioAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		// Without this assignment endElement would dereference a null field when the first itemId
		// tag closes.
		this.catalogAction = catalogAction;
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("itemId"))
		{
			// Long.parseLong accepts an optional sign and digits only, so "12" works but " 12"
			// throws NumberFormatException.
			catalogAction.setItemId(Long.parseLong(text.toString()));
		}
		else super.endElement(uri, localName, qName);
		// Cleared for both branches, so text never builds up across sibling elements.
		text.setLength(0);
	}
}
