/*
 * Parses the children of a resume-video action element. The action is stored in the base delegate
 * and in a typed field through setCatalogAction, which must come first. At each end tag, itemId is
 * parsed as a long and all other names are delegated.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ResumeVideoAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class ResumeVideoActionSAXParserCatalogActionDelegate extends BasicInteractiveCatalogSAXParserCatalogActionDelegate{
	
	public ResumeVideoActionSAXParserCatalogActionDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	/**
	 * Same object that setBaseCatalogAction stores, kept here with its concrete type.
	 */
	protected ResumeVideoAction catalogAction;
			
	public void setCatalogAction(ResumeVideoAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("itemId"))
		{
			// <itemId>3</itemId> sets item id 3. Text outside the long range also throws
			// NumberFormatException.
			catalogAction.setItemId(Long.parseLong(text.toString()));
		}
		else super.endElement(uri, localName, qName);
		// Runs after delegation too, so the base never needs to clear the buffer itself.
		text.setLength(0);
	}
	
	

}
