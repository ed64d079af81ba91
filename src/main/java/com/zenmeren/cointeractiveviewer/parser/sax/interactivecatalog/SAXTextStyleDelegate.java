/*
 * Fills a TextStyle from the trimmed text of its child elements, setting each value when its
 * closing tag arrives; attributes are not read, since startElement does nothing.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog;

import com.zenmeren.cointeractiveviewer.model.TextStyle;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXTextStyleDelegate extends BaseSAXParserDelegate {
	
	private TextStyle textStyle;
	private StringBuilder text = new StringBuilder();

	public SAXTextStyleDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	/**
	 * Must be called before parsing, since every closing tag handled below writes to this style.
	 */
	public void setTextStyle(TextStyle textStyle) {
		this.textStyle = textStyle;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {

	}
	
	@Override
	public void endElement (String uri, String localName, String qName)
			throws SAXException {
		text.replace(0, text.length(), text.toString().trim());
		if (localName.equals("fontName")) {
			this.textStyle.setFontName(text.toString());
		}
		else if (localName.equals("textSize")) {
			// Integer.parseInt throws NumberFormatException if the text is empty or not a whole
			// number.
			this.textStyle.setTextSize(Integer.parseInt(text.toString()));
		}
		else if (localName.equals("textColor")) {
			this.textStyle.setTextColor(text.toString());
			if (this.textStyle.getTextColor() != null) {
				// Colours are stored with a leading hash: the text "FF8800" becomes "#FF8800".
				this.textStyle.setTextColor("#" + this.textStyle.getTextColor());
			}
		}
		else if (localName.equals("textVariant")) {
			this.textStyle.setTextVariant(CatalogParserUtils
					.processTextVariant(text.toString()));
		}
		else if (localName.equals("textAlignment")) {
			this.textStyle.setTextAlignment(CatalogParserUtils
					.processTextAlignment(text.toString()));
		}
		
		// Cleared after each closing tag so that sibling values are not joined.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

}
