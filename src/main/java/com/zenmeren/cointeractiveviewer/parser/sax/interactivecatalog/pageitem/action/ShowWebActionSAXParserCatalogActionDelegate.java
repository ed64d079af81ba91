/*
 * Parses the children of a show-web action element into a ShowWebAction that was supplied first
 * through setCatalogAction. At each end tag, url and title are copied as raw strings and
 * openOutside is read as a boolean. Any other element goes to the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ShowWebAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class ShowWebActionSAXParserCatalogActionDelegate extends BasicInteractiveCatalogSAXParserCatalogActionDelegate{

	public ShowWebActionSAXParserCatalogActionDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	protected ShowWebAction catalogAction;
			
	public void setCatalogAction(ShowWebAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("url"))
		{
			// Stored as collected, with no trimming or validation.
			catalogAction.setUrl(text.toString());
		}
		else if (localName.equals("title"))
		{
			catalogAction.setTitle(text.toString());
		}
		else if (localName.equals("openOutside"))
			catalogAction.setOpenOutside(Boolean.parseBoolean(text.toString()));
		else super.endElement(uri, localName, qName);
		// Reset after every branch, including the brace-less openOutside one, so values stay
		// separate.
		text.setLength(0);
	}

}
