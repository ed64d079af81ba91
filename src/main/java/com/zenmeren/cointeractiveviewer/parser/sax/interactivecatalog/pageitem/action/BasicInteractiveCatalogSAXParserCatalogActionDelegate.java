/*
 * Base delegate for parsing one catalog action. It buffers element text, writes the fields every
 * action shares, and when the delegate is popped files the finished action on its page item under
 * the event type it was read for. Subclasses set the concrete action, handle their own elements
 * and pass the rest here. The page item, event type, catalog page and action must be set before
 * the action's elements arrive.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ActionEventType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.BaseCatalogAction;
import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class BasicInteractiveCatalogSAXParserCatalogActionDelegate extends
		BaseSAXParserDelegate {

	protected BasePageItem pageItem;
	/**
	 * Event under which the action is filed on pop. When left null, the action is parsed but never
	 * added to the page item.
	 */
	private ActionEventType actionEventType;

	protected StringBuilder text = new StringBuilder(); // Used for
														// characters() of the
														// SAX parser

	protected BaseCatalogAction baseCatalogAction;
	/**
	 * Page that subclasses use to turn names, such as variable names, into page objects.
	 */
	protected CatalogPage catalogPage;

	public BasicInteractiveCatalogSAXParserCatalogActionDelegate(
			BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setPageItem(BasePageItem pageItem) {
		this.pageItem = pageItem;
	}

	public void setActionEventType(ActionEventType actionEventType) {
		this.actionEventType = actionEventType;
	}

	public BaseCatalogAction getBaseCatalogAction() {
		return baseCatalogAction;
	}

	public void setBaseCatalogAction(BaseCatalogAction baseCatalogAction) {
		this.baseCatalogAction = baseCatalogAction;
	}

	public CatalogPage getCatalogPage() {
		return catalogPage;
	}

	public void setCatalogPage(CatalogPage catalogPage) {
		this.catalogPage = catalogPage;
	}

	public BasePageItem getPageItem() {
		return pageItem;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Elements that match none of the names below are ignored here, and the buffer is cleared
		// either way.
		if (localName.equals("animationType")) {
			this.baseCatalogAction.setAnimationType(CatalogParserUtils
					.parseAnimationType(this.text.toString()));
		} else if (localName.equals("animationDuration")) {
			// Float.parseFloat accepts text such as "1.5" or "2". Empty or non-numeric text throws
			// NumberFormatException out of endElement, as it does for autostart and delay below.
			this.baseCatalogAction.setAnimationDuration(Float
					.parseFloat(this.text.toString()));
		} else if (localName.equals("triggerKey")) {
			// Trigger keys and sentences are appended, so repeated elements collect in document
			// order. The other fields are overwritten, so the last occurrence wins.
			this.baseCatalogAction.getTriggerKeys().add(this.text.toString());
		} else if (localName.equals("triggerSentence")) {
			this.baseCatalogAction.getTriggerVoiceSentences().add(
					this.text.toString());
		} else if (localName.equals("animationRepeat")) {
			this.baseCatalogAction.setAnimationRepeat(Boolean
					.parseBoolean(this.text.toString()));
		} else if (localName.equals("animationAutostart")) {
			this.baseCatalogAction.setAnimationAutoStart(Float
					.parseFloat(this.text.toString()));
		} else if (localName.equals("autoTriggerDelay")) {
			this.baseCatalogAction.setAutoTriggerDelay(Float
					.parseFloat(this.text.toString()));
		} 
		
		this.text.setLength(0); // Clear the text
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Leading and trailing whitespace of element text is dropped; whitespace between
		// chunks is kept once more text follows it.
		appendTrimmed(this.text, ch, start, length);
	}

	@Override
	public void beforePopDelegate() {
		// The base class's pop work runs before the action is attached.
		super.beforePopDelegate();

		if (this.actionEventType != null) {
			// An event type with no action set is treated as a broken setup and fails with this
			// delegate's class name as the message. A set event type also requires setPageItem to
			// have been called.
			if (this.baseCatalogAction == null) {
				throw new RuntimeException(getClass().getName());
			}

			// The list for an event is created the first time that event is seen, so two actions
			// read for one event end up in one list, in the order their delegates were popped.
			if (this.pageItem.getActionsForEvent().get(this.actionEventType) == null) {
				this.pageItem.getActionsForEvent().put(
						this.actionEventType,
						new ArrayList<BaseCatalogAction>());
			}
			this.pageItem.getActionsForEvent().get(this.actionEventType)
					.add(this.baseCatalogAction);
		}
	}

}
