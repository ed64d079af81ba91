/*
 * Fills in one page item from SAX events and, when the delegate is popped, files it into the page
 * model. Start tags read layout values from attributes and hand conditionalProperty and action
 * children to nested delegates; end tags store the trimmed text gathered by characters.
 * setBasePageItem and setCatalogPageAndLayer must be called before events arrive, since the
 * handlers dereference the item and beforePopDelegate uses the page, layer and catalog. Subclasses
 * check their own tags in endElement first and pass the rest here, sharing the text buffer.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPageLayer;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ActionEventType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.BaseCatalogAction;
import com.zenmeren.cointeractiveviewer.model.io.ConditionalProperty;
import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.InteractiveCatalogParserUtils;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.SAXIntelligentObjectsDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.BasicInteractiveCatalogSAXParserCatalogActionDelegate;
import com.zenmeren.commons.utils.DeviceUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BasicInteractiveCatalogSAXParserPageItemDelegate extends BaseSAXParserDelegate {
	protected StringBuilder text;
	protected InteractiveCatalog interactiveCatalog;
	protected CatalogPage catalogPage;
	protected BasePageItem basePageItem;
	/**
	 * Handed to each action delegate started from this item; null unless set before the action tag
	 * arrives.
	 */
	protected ActionEventType actionEventType;
	protected CatalogPageLayer catalogPageLayer;
	/**
	 * When true, a valid item is not added to the layer or the catalog's id lookup, but its
	 * auto-start actions are still copied to the page; false by default.
	 */
	private boolean isInMultiStateObject;
	
	public BasicInteractiveCatalogSAXParserPageItemDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
		
		this.text = new StringBuilder();
	}
	
	public void setCatalogPageAndLayer(CatalogPage catalogPage, CatalogPageLayer catalogPageLayer) {
		this.interactiveCatalog = catalogPage.getCatalog();
		this.catalogPage = catalogPage;
		this.catalogPageLayer = catalogPageLayer;
	}
	
	public void setBasePageItem(BasePageItem basePageItem) {
		this.basePageItem = basePageItem;
	}
	
	public BasePageItem getBasePageItem() {
		return this.basePageItem;
	}
	
	public ActionEventType getActionEventType() {
		return this.actionEventType;
	}
	
	public void setActionEventType(ActionEventType actionEventType) {
		this.actionEventType = actionEventType;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		// Layout values come from the element's attributes, not its text, so they are read at the
		// start tag.
		if(localName.equals("left"))
			basePageItem.setLeft(CatalogParserUtils.parseLayoutNumericValue(atts));
		else if(localName.equals("top"))
			basePageItem.setTop(CatalogParserUtils.parseLayoutNumericValue(atts));
		else if(localName.equals("right"))
			basePageItem.setRight(CatalogParserUtils.parseLayoutNumericValue(atts));
		else if(localName.equals("bottom"))
			basePageItem.setBottom(CatalogParserUtils.parseLayoutNumericValue(atts));
		else if(localName.equals("width"))
			basePageItem.setWidth(CatalogParserUtils.parseLayoutNumericValue(atts));
		else if(localName.equals("height"))
			basePageItem.setHeight(CatalogParserUtils.parseLayoutNumericValue(atts));
		else if (localName.equals("conditionalProperty")) {
			// The property joins the item's list straight away and is filled in later by the
			// pushed delegate, which holds the same object.
			ConditionalProperty conditionalProperty = new ConditionalProperty();
		
			SAXIntelligentObjectsDelegate delegate = new SAXIntelligentObjectsDelegate(this.mainParser);
			delegate.setConditionalProperty(conditionalProperty);
			mainParser.pushServiceHandlerDelegate(delegate);
			
			this.basePageItem.getConditionalProperties().add(conditionalProperty);
		}
		else if (localName.equals("action")) {
			// The helper picks an action delegate from the attributes; when it returns null, no
			// delegate is pushed for this action.
			BasicInteractiveCatalogSAXParserCatalogActionDelegate delegate = InteractiveCatalogParserUtils.getDelegateForCatalogAction(atts, this.mainParser);

			if (delegate!=null) {
				delegate.setPageItem(this.basePageItem);
				delegate.setCatalogPage(this.catalogPage);
				delegate.setActionEventType(this.actionEventType);
				mainParser.pushServiceHandlerDelegate(delegate);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Long.parseLong throws NumberFormatException on empty or non-numeric text, while
		// Boolean.parseBoolean yields false for anything but true in any case. deviceLanguage and
		// deviceType append, so repeated tags build up the lists the filters check.
		if(localName.equals("itemId"))
			basePageItem.setItemId(Long.parseLong(text.toString()));
		else if(localName.equals("itemName"))
			basePageItem.setItemName(text.toString());
		else if(localName.equals("logicalName"))
			basePageItem.setLogicalName(text.toString());
		else if(localName.equals("hidden"))
			basePageItem.setHidden(Boolean.parseBoolean(text.toString()));
		else if(localName.equals("deviceLanguage"))
			basePageItem.getLanguages().add(text.toString());
		else if(localName.equals("deviceType"))
			basePageItem.getDeviceTypes().add(text.toString());
		else if (localName.equals("clonable"))
			basePageItem.setClonable(Boolean.parseBoolean(text.toString()));
		else if (localName.equals("draggable"))
			basePageItem.setDraggable(Boolean.parseBoolean(text.toString()));
				
		// Clearing after every end tag makes each element's text start empty; subclasses read the
		// buffer before calling this and clear it again afterwards, which does no harm.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Trimmed here, as subclasses read text before super.endElement. A value split across
		// callbacks keeps the whitespace at the split: "a " and "b" stay "a b".
		appendTrimmed(text, ch, start, length);
	}
	
	@Override
	public void beforePopDelegate() {
		super.beforePopDelegate();
		
		// Put basePageItem in active items array
		if(isValidPageItem()) {
			if (this.isInMultiStateObject==false) {
				this.catalogPageLayer.getItems().add(this.basePageItem);
				
				if (this.basePageItem.getItemId()!=null) {
					this.interactiveCatalog.getPageItemsHash().put(this.basePageItem.getItemId(),this.basePageItem);
				}
			}
			
			// Every action with an animation auto-start value, whatever event it is bound to, is
			// also appended to the page's OPEN_PAGE list, created there on first need, so the same
			// action object sits in both places.
			for(ActionEventType eventType : basePageItem.getActionsForEvent().keySet()) {	
				for(BaseCatalogAction catalogAction : basePageItem.getActionsForEvent().get(eventType)) {
					if(catalogAction.getAnimationAutoStart() != null) {
						ArrayList<BaseCatalogAction> openPageCatalogActions = this.catalogPage.getActionsForEvent().get(ActionEventType.OPEN_PAGE);
						
						if(openPageCatalogActions == null){
							openPageCatalogActions = new ArrayList<BaseCatalogAction>();
							this.catalogPage.getActionsForEvent().put(ActionEventType.OPEN_PAGE, openPageCatalogActions);
						}
						
						openPageCatalogActions.add(catalogAction);						
					}	
				}
			}
		}
	}
	
	private boolean isValidPageItem() {
		return isValidPageItemWithDeviceType() && isValidPageItemWithLanguages();
	}
	
	/**
	 * Passes when no device type is listed or ALL or ALL_ANDROID is listed; otherwise the list
	 * must name ANDROID_TABLET on a tablet or ANDROID_MOBILE on anything else. Example: IOS_TABLET
	 * plus ANDROID_MOBILE passes on a phone and fails on a tablet.
	 */
	private boolean isValidPageItemWithDeviceType() {
		if(!((basePageItem.getDeviceTypes().size() == 0) || basePageItem.getDeviceTypes().contains("ALL") || basePageItem.getDeviceTypes().contains("ALL_ANDROID")))
			return DeviceUtils.isTablet(COInteractiveViewerApplication.getInstance())?basePageItem.getDeviceTypes().contains("ANDROID_TABLET"):basePageItem.getDeviceTypes().contains("ANDROID_MOBILE");
		else
			return true;
	}
	
	/**
	 * Same rule for languages against the library's current language: an empty list or ALL passes,
	 * otherwise it must be listed, so en plus fr fails when the current language is de.
	 */
	private boolean isValidPageItemWithLanguages() {
		String language = this.catalogPage.getCatalog().getLibraryCatalog().getLibrary().getCurrentLanguage();

		if(!((basePageItem.getLanguages().size() == 0) || basePageItem.getLanguages().contains("ALL")))
			return basePageItem.getLanguages().contains(language);
		else
			return true;
	}

	public void setIsInMultiStateObject(boolean value) {
		this.isInMultiStateObject = value;
	}
	
}
