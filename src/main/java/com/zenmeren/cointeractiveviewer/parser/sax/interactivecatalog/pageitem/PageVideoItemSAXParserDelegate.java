/*
 * Parses a video page item and, once its elements are read, registers autoplay. End tags fill the
 * video file, thumbnail image, autoPlay, autoPlayAlways, fullScreen and loop flags, the controls
 * style and an ad tag URL; other end tags go to the base delegate. beforePopDelegate then checks
 * the parsed autoPlay flag and, when it is set, adds a PlayVideoAction for this item to the page's
 * OPEN_PAGE actions.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ActionEventType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.BaseCatalogAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.PlayVideoAction;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageVideoItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import java.io.File;
import java.util.ArrayList;

import org.xml.sax.SAXException;

public class PageVideoItemSAXParserDelegate extends BasicInteractiveCatalogSAXParserPageItemDelegate {
    
    protected PageVideoItem pageItem;
    
    public PageVideoItemSAXParserDelegate(BaseSAXParserHandler mainParser) {
        super(mainParser);
    }
    
    public void setPageItem(PageVideoItem pageItem) {
        super.setBasePageItem(pageItem);
        this.pageItem = pageItem;
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("path")) {
            // The video becomes a plain File built from a path processed by CatalogParserUtils,
            // not an ImageContainer like the thumbnail.
            pageItem.setVideoFile(new File(CatalogParserUtils.processPathInCatalog(text.toString(), interactiveCatalog)));
        } else if (localName.equals("thumbPath")) {
            pageItem.setThumbImageContainer(ImageContainer.getImageWithRelativePathInInteractiveCatalog(text.toString(), interactiveCatalog));
        } else if (localName.equals("autoPlay")) {
            // Boolean.parseBoolean gives true for true in any letter case and false for anything
            // else, including empty text; the same holds for the flags below.
            pageItem.setAutoPlay(Boolean.parseBoolean(text.toString()));
        } else if (localName.equals("autoPlayAlways")) {
            pageItem.setAutoPlayAlways(Boolean.parseBoolean(text.toString()));
        } else if (localName.equals("fullScreen")) {
            pageItem.setFullScreen(Boolean.parseBoolean(text.toString()));
        } else if (localName.equals("loop")) {
            pageItem.setLoop(Boolean.parseBoolean(text.toString()));
        } else if (localName.equals("controlsStyle")) {
            pageItem.setVideoControlsStyle(CatalogParserUtils.parseVideoControlsStyleType(text.toString()));
        } else if (localName.equals("adMobTagUrl")) {
            pageItem.setAdMobTagUrl(text.toString());
        } else {
            super.endElement(uri, localName, qName);
        }
        text.setLength(0);
    }
    
    /**
     * Add the autoplay action
     */
    @Override
    public void beforePopDelegate() {
        super.beforePopDelegate();
        
        // Relies on the autoPlay element having been parsed already; if none appeared, the flag
        // keeps whatever value PageVideoItem starts with.
        if (pageItem.isAutoPlay()) {
            PlayVideoAction showVideoAction = new PlayVideoAction();
            showVideoAction.setItemId(pageItem.getItemId());
            showVideoAction.setAutoPlay(true);
            
                ArrayList<BaseCatalogAction> openPageCatalogActions = catalogPage.getActionsForEvent().get(ActionEventType.OPEN_PAGE);
            
            // When the page's event map has no OPEN_PAGE list yet, a new one is created and
            // stored, so later autoplay videos on the same page append to it.
            if (openPageCatalogActions == null) {
                openPageCatalogActions = new ArrayList<BaseCatalogAction>();
                catalogPage.getActionsForEvent().put(ActionEventType.OPEN_PAGE, openPageCatalogActions);
            }
            
            openPageCatalogActions.add(showVideoAction);
        }
    }
}
