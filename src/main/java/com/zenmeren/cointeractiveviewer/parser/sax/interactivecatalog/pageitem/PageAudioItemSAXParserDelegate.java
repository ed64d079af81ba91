/*
 * Extends the base page item delegate for audio items: end tags set the audio file, play and stop
 * images and playback flags, and on pop an auto-playing item also gets a play action on the page's
 * OPEN_PAGE list. Tags it does not know go to the base delegate, which may file the item on its
 * layer.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ActionEventType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.BaseCatalogAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.PlayAudioAction;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageAudioItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import java.io.File;
import java.util.ArrayList;

import org.xml.sax.SAXException;

public class PageAudioItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
	protected PageAudioItem pageItem;
	
	public PageAudioItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}
	
	public void setPageItem(PageAudioItem pageItem_) {
		super.setBasePageItem(pageItem_);
		this.pageItem = pageItem_;
	}
	
	public void endElement(String uri, String localName, String qName)throws SAXException {
		// The audio path is resolved against the catalog before being wrapped in a File; the play
		// and stop images use the catalog-relative image lookup.
		if (localName.equals("path")) 
			this.pageItem.setAudioFile(new File(CatalogParserUtils.processPathInCatalog(this.text.toString(), this.interactiveCatalog)));
		else if (localName.equals("playImagePath")) 
			this.pageItem.setImagePlayContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(this.text.toString(), interactiveCatalog));
		else if (localName.equals("stopImagePath")) 
			this.pageItem.setImageStopContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(this.text.toString(), interactiveCatalog));
		else if (localName.equals("autoPlay")) 
			this.pageItem.setAutoPlay(Boolean.parseBoolean(this.text.toString()));
		else if (localName.equals("autoPlayAlways")) 
			this.pageItem.setAutoPlayAlways(Boolean.parseBoolean(this.text.toString()));
		else if (localName.equals("stopOnPageTurn")) 
			this.pageItem.setStopOnPageTurn(Boolean.parseBoolean(this.text.toString()));
		else if (localName.equals("loop")) 
			this.pageItem.setLoop(Boolean.parseBoolean(this.text.toString()));
		else
			super.endElement(uri, localName, qName);

		this.text.setLength(0);
	}
	
	@Override
	public void beforePopDelegate() {
		// Runs the base filing first; the auto-play step below does not look at whether the item
		// passed the device and language checks.
		super.beforePopDelegate();
		
		if (pageItem.isAutoPlay()) {
			PlayAudioAction playAudioAction = new PlayAudioAction();
			playAudioAction.setItemId(pageItem.getItemId());
			
			// When the audio keeps playing across page turns, the action is set to play only if
			// the audio is stopped.
			if(!pageItem.isStopOnPageTurn())
				playAudioAction.setPlayOnlyIfStopped(true);
			
			// Created on first need, as in the base delegate, so both share one OPEN_PAGE list per
			// page.
			ArrayList<BaseCatalogAction> openPageCatalogActions = catalogPage.getActionsForEvent().get(ActionEventType.OPEN_PAGE);
			
			if(openPageCatalogActions == null){
				openPageCatalogActions = new ArrayList<BaseCatalogAction>();
				catalogPage.getActionsForEvent().put(ActionEventType.OPEN_PAGE, openPageCatalogActions);
			}
			
			openPageCatalogActions.add(playAudioAction);
		}
	}
	
}
