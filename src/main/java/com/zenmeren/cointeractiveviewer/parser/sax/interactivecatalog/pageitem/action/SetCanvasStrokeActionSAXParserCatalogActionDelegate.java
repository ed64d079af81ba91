/*
 * Parses the children of a set-canvas-stroke action element. The caller gives it the action
 * through setCatalogAction. On each end tag, a width element becomes the stroke width, and
 * anything else goes to the base delegate, after which the text buffer is reset.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SetCanvasStrokeAction;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.SAXException;

public class SetCanvasStrokeActionSAXParserCatalogActionDelegate extends BasicInteractiveCatalogSAXParserCatalogActionDelegate{
	
	public SetCanvasStrokeActionSAXParserCatalogActionDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	protected SetCanvasStrokeAction catalogAction;
			
	/**
	 * Must be called before any width tag closes; endElement writes through this field.
	 */
	public void setCatalogAction(SetCanvasStrokeAction catalogAction) {
		super.setBaseCatalogAction(catalogAction);
		this.catalogAction = catalogAction;
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("width"))
		{
			// Integer parsing: <width>3</width> gives 3, but "2.5" or "3px" throws
			// NumberFormatException.
			catalogAction.setStrokeWidth(Integer.parseInt(text.toString()));
		}
		else super.endElement(uri, localName, qName);
		// Emptied after every end tag so the next element's text starts fresh.
		text.setLength(0);
	}
}
