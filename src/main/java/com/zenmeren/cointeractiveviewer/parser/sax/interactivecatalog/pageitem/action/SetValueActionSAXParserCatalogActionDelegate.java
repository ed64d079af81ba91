/*
 * Parses the children of a set-value action element. The action comes in through setCatalogAction.
 * The variable element is resolved to a page variable by name through the inherited catalogPage,
 * and the value element is stored as raw text. Other elements go to the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SetValueAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class SetValueActionSAXParserCatalogActionDelegate extends BasicInteractiveCatalogSAXParserCatalogActionDelegate{
	
	public SetValueActionSAXParserCatalogActionDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	protected SetValueAction catalogAction;
			
	public void setCatalogAction(SetValueAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("variable"))
		{
			// Resolution needs catalogPage to be set before this tag closes. The name is passed
			// exactly as collected, with no trimming.
			catalogAction.setVariable(catalogPage.getVariableWithName(text.toString()));
		}
		else if (localName.equals("value"))
		{
			// Kept as an unparsed string, so "10" stays the text "10" here.
			catalogAction.setValue(text.toString());
		}
		else super.endElement(uri, localName, qName);
		// Reset after each branch so the variable name does not prefix the value text.
		text.setLength(0);
	}

	
}
