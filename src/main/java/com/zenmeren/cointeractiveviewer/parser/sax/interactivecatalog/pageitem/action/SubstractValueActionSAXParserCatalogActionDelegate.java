/*
 * Parses the children of a subtract-value action element. The action comes in through
 * setCatalogAction and is shared with the base delegate. The variable name is resolved through the
 * inherited catalogPage, the value is stored as a string, and remaining elements go to the base
 * handler.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SubstractValueAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class SubstractValueActionSAXParserCatalogActionDelegate extends BasicInteractiveCatalogSAXParserCatalogActionDelegate{
	
	public SubstractValueActionSAXParserCatalogActionDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	protected SubstractValueAction catalogAction;
			
	public void setCatalogAction(SubstractValueAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("variable"))
		{
			// Lookup by the exact collected name. catalogPage must already be set when this tag
			// closes.
			catalogAction.setVariable(catalogPage.getVariableWithName(text.toString()));
		}
		else if (localName.equals("value"))
		{
			// Stored as text; no numeric parsing happens here, so "5" is kept as the string "5".
			catalogAction.setValue(text.toString());
		}
		else super.endElement(uri, localName, qName);
		// Cleared after every end tag so variable and value text never merge.
		text.setLength(0);
	}

	
}
