/*
 * Fills an AddValueAction. The value element is stored as text, while the variable element is a
 * name looked up on the current catalog page. Other elements go to the base delegate's shared
 * action fields.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.AddValueAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class AddValueActionSAXParserCatalogActionDelegate extends
		BasicInteractiveCatalogSAXParserCatalogActionDelegate {

	protected AddValueAction catalogAction;

	public AddValueActionSAXParserCatalogActionDelegate(
			BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setCatalogAction(AddValueAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("variable")) {
			// The variable is resolved when its element closes, so setCatalogPage must already
			// have been called. The action holds whatever object the page returns for that name.
			this.catalogAction.setVariable(this.catalogPage
					.getVariableWithName(this.text.toString()));
		} else if (localName.equals("value")) {
			this.catalogAction.setValue(this.text.toString());
		} else {
			super.endElement(uri, localName, qName);
		}
		this.text.setLength(0); // Clear the text
	}

}
