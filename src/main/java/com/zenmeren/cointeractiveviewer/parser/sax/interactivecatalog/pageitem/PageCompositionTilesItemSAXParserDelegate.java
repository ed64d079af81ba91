/*
 * Extends the base page item delegate for composition tile grids: grid settings are read into the
 * item, and each compositionTile start tag opens a new tile that the following code, path and
 * default tags fill in. Other tags go to the base delegate.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCompositionTilesItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCompositionTilesTileItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageCompositionTilesItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
	protected PageCompositionTilesItem pageItem;
	/**
	 * The tile most recently opened; code, path and default tags must sit inside a
	 * compositionTile, since this stays null until the first one starts.
	 */
	private PageCompositionTilesTileItem tile;
	
	public PageCompositionTilesItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	public void setPageItem(PageCompositionTilesItem pageItem_) {
		super.setBasePageItem(pageItem_);
		this.pageItem = pageItem_;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equals("compositionTile")) {
			// The tile joins the list at its start tag, so it is present even if no child tags
			// follow.
			this.tile = new PageCompositionTilesTileItem();
			this.pageItem.getTiles().add(this.tile);
		}
		else
			super.startElement(namespaceURI, localName, qName, atts);
	}
	
	public void endElement(String uri, String localName, String qName)throws SAXException {
		if (localName.equals("rows")) 
			this.pageItem.setRows(Integer.parseInt(this.text.toString()));
		else if (localName.equals("columns")) 
			this.pageItem.setColumns(Integer.parseInt(this.text.toString()));
		else if (localName.equals("tileWidth")) 
			this.pageItem.setTileWidth((int)Float.parseFloat(this.text.toString()));
		else if (localName.equals("tileHeight")) 
			this.pageItem.setTileHeight((int)Float.parseFloat(this.text.toString()));
		else if (localName.equals("spacing")) 
			this.pageItem.setSpacing(Integer.parseInt(this.text.toString()));
		else if (localName.equals("code")) 
			this.tile.setCode(this.text.toString());
		else if (localName.equals("path")) 
			this.tile.setImageContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(this.text.toString(), interactiveCatalog));
		else if (localName.equals("default")) 
			this.tile.setDefault(Boolean.parseBoolean(this.text.toString()));
		else
			super.endElement(uri, localName, qName);

		this.text.setLength(0);
	}
}
