/*
 * Turns the xsi:type attribute of a catalog XML element into a new SAX parsing delegate that
 * already holds a new, empty model object of the matching class. One static method serves action
 * elements and the other serves page item elements. Both drop any namespace prefix from the type
 * and compare what remains, exactly and case-sensitively, against a fixed chain of names. The
 * matching branch builds the delegate around the main parser handler and attaches the model
 * object: through a typed setter when the type has a dedicated delegate class, or through the base
 * setter of the shared basic delegate otherwise. A type that matches no branch makes the method
 * return null.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ActionEventType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.AddEventToCalendarAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.AddValueAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ClearCanvasAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.CompositionTileChangeModeRotationAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.CompositionTileSetCurrentTileAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.CompositionTileSetCurrentTilesAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ExitCatalogAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToNextStateAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToNextViewAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToPageAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToPreviousStateAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToPreviousViewAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToStateAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.OpenCatalogAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.PauseAudioAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.PauseVideoAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.PlayAudioAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.PlayVideoAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ReloadPageAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ResumeAudioAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ResumeVideoAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SaveImageAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SetCanvasColorAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SetCanvasStrokeAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SetValueAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ShareImageAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SharePageAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ShowHideAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ShowWebAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.StartAutoPlayAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.StartBucketAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.StopAudioAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.StopAutoPlayAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.StopBucketAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.StopVideoAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.SubstractValueAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ToggleAutoPlayAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ToggleMenuAction;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageAdMobBannerItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageAnimatedImageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageAudioItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageBrowserItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageButtonItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCameraAlphaImageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCanvasItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCompositionTilesItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageDynamicTextFieldItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageGalleryImageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageImageButtonItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageImageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageMultiStateObjectItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PagePanoramaImageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PagePanoramaItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageScrollImageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageSlidePuzzleItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageTouchAlphaImageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageTouchImageSequenceItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageVideoItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageWebZipItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageWidgetItem;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.BasicInteractiveCatalogSAXParserPageItemDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageAdMobBannerItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageAnimatedImageItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageAudioItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageBrowserItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageCameraAlphaImageItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageCanvasItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageCompositionTilesItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageDynamicTextFieldItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageGalleryImageItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageImageButtonItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageImageItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageMultiStateObjectItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PagePanoramaImageItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PagePanoramaItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageScrollImageItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageSlidePuzzleItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageTouchAlphaImageItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageTouchImageSequenceItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageVideoItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageWebZipItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.PageWidgetItemSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.AddEventToCalendarActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.AddValueActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.BasicInteractiveCatalogSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.CompositionTileChangeModeRotationActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.CompositionTileSetCurrentTileActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.CompositionTileSetCurrentTilesActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.GoToNextStateActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.GoToPageActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.GoToPreviousStateActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.GoToStateActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.OpenCatalogActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.PauseAudioActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.PauseVideoActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.PlayAudioActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.PlayVideoActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.ResumeAudioActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.ResumeVideoActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.SetCanvasStrokeActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.SetValueActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.ShowHideActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.ShowWebActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.StopAudioActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.StopVideoActionSAXParserCatalogActionDelegate;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.SubstractValueActionSAXParserCatalogActionDelegate;

import org.xml.sax.Attributes;

/**
 * Has no fields and no instance members, so each call depends only on its two arguments and calls
 * need no particular order.
 */
public class InteractiveCatalogParserUtils
{

	/**
	 * Builds the delegate for one action element from that element's attributes and the handler
	 * driving the whole parse. The attributes must include xsi:type, because its value is split
	 * directly. Every call constructs a new delegate and a new action object, so two elements of
	 * the same type never share state through this method. When the type names no known action,
	 * the result is null.
	 */
	public static BasicInteractiveCatalogSAXParserCatalogActionDelegate getDelegateForCatalogAction(Attributes atts, BaseSAXParserHandler mainParser)
	{
		// Stays null unless one branch below assigns it, and that null is what an unrecognised
		// type returns.
		BasicInteractiveCatalogSAXParserCatalogActionDelegate catalogActionDelegate = null;

		// Attributes.getValue(String) looks up by qualified name, so the element has to spell the
		// attribute literally as xsi:type. An attribute in the same namespace under another prefix
		// is not found by this lookup.
		String type = atts.getValue("xsi:type"); //$NON-NLS-1$
		// A prefixed value such as ns:GoToPageAction splits into the two entries ns and
		// GoToPageAction. A value with no colon splits into one entry holding the whole string.
		String[] splittedType = type.split(":"); //$NON-NLS-1$

		// Taking the last entry rather than index 1 handles both forms: ns:GoToPageAction gives
		// GoToPageAction, and a plain GoToPageAction gives itself. With several colons only the
		// part after the final one counts, so a:b:ShowItemAction still resolves to ShowItemAction.
		String itemType = splittedType[splittedType.length - 1];
		// Each branch uses exact, case-sensitive equals, so gotoPageAction, or a name with
		// surrounding spaces, falls through every test and yields null. No two branches test the
		// same name, so reordering the chain would not change any result.
		if ( itemType.equals("GoToPageAction") ) //$NON-NLS-1$
		{
			// This is the pattern for action types that have a dedicated delegate. The delegate is
			// constructed around the main parser and then given a new action through its typed
			// setCatalogAction. That call needs the cast because the local variable is declared as
			// the basic delegate type.
			catalogActionDelegate = new GoToPageActionSAXParserCatalogActionDelegate(mainParser);
			((GoToPageActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new GoToPageAction());
		}
		else if ( itemType.equals("GoToNextViewAction") ) //$NON-NLS-1$
		{
			// Types without a dedicated delegate class use the basic delegate and receive their
			// action through setBaseCatalogAction instead of a typed setter.
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new GoToNextViewAction());
		}
		else if ( itemType.equals("GoToPreviousViewAction") ) //$NON-NLS-1$
		{
			// This branch uses the same basic-delegate path as the next-view case and differs only
			// in the action class it attaches.
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new GoToPreviousViewAction());
		}
		else if ( itemType.equals("GoToStateAction") ) //$NON-NLS-1$
		{
			// State navigation comes in three element types, each with its own delegate class: a
			// target state here, then next state and previous state in the two branches that
			// follow.
			catalogActionDelegate = new GoToStateActionSAXParserCatalogActionDelegate(mainParser);
			((GoToStateActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new GoToStateAction());
		}
		else if ( itemType.equals("GoToNextStateAction") ) //$NON-NLS-1$
		{
			catalogActionDelegate = new GoToNextStateActionSAXParserCatalogActionDelegate(mainParser);
			((GoToNextStateActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new GoToNextStateAction());
		}
		else if ( itemType.equals("GoToPreviousStateAction") ) //$NON-NLS-1$
		{
			// This branch completes the state trio and keeps the same element name as its model
			// class, GoToPreviousStateAction.
			catalogActionDelegate = new GoToPreviousStateActionSAXParserCatalogActionDelegate(mainParser);
			((GoToPreviousStateActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new GoToPreviousStateAction());
		}
		else if ( itemType.equals("HideItemAction") ) //$NON-NLS-1$
		{
			// HideItemAction has no model class of its own. It becomes a ShowHideAction with hide
			// set to true, and the ShowItemAction branch further down builds the same class with
			// hide set to false. Both element names therefore share one delegate class and one
			// model class, and differ only in this flag.
			ShowHideAction action = new ShowHideAction();
			action.setHide(true);
			// The action is fully configured before it reaches the delegate, so the hide flag is
			// already set when the delegate is given it.
			catalogActionDelegate = new ShowHideActionSAXParserCatalogActionDelegate(mainParser);
			((ShowHideActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(action);
		}
		else if ( itemType.equals("OpenWebAction") ) //$NON-NLS-1$
		{
			// The element name OpenWebAction maps onto the ShowWebAction model class and its
			// delegate, so here the XML name and the class name differ.
			catalogActionDelegate = new ShowWebActionSAXParserCatalogActionDelegate(mainParser);
			((ShowWebActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new ShowWebAction());
		}
		else if ( itemType.equals("PlayMovieAction") ) //$NON-NLS-1$
		{
			// The four movie element names map onto video classes. PlayMovieAction becomes
			// PlayVideoAction, and the Stop, Resume and Pause branches that follow rename Movie to
			// Video in the same way.
			catalogActionDelegate = new PlayVideoActionSAXParserCatalogActionDelegate(mainParser);
			((PlayVideoActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new PlayVideoAction());
		}
		else if ( itemType.equals("StopMovieAction") ) //$NON-NLS-1$
		{
			catalogActionDelegate = new StopVideoActionSAXParserCatalogActionDelegate(mainParser);
			((StopVideoActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new StopVideoAction());
		}
		else if ( itemType.equals("ResumeMovieAction") ) //$NON-NLS-1$
		{
			catalogActionDelegate = new ResumeVideoActionSAXParserCatalogActionDelegate(mainParser);
			((ResumeVideoActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new ResumeVideoAction());
		}
		else if ( itemType.equals("PauseMovieAction") ) //$NON-NLS-1$
		{
			// PauseMovieAction is the last of the four movie names. Like the others, it is matched
			// under its Movie spelling and builds a Video delegate and action.
			catalogActionDelegate = new PauseVideoActionSAXParserCatalogActionDelegate(mainParser);
			((PauseVideoActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new PauseVideoAction());
		}
		else if ( itemType.equals("PlayAudioAction") ) //$NON-NLS-1$
		{
			// Audio actions keep the same name in the XML and in the model. Play, Stop, Resume and
			// Pause each get their own delegate class rather than the basic one.
			catalogActionDelegate = new PlayAudioActionSAXParserCatalogActionDelegate(mainParser);
			((PlayAudioActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new PlayAudioAction());
		}
		else if ( itemType.equals("StopAudioAction") ) //$NON-NLS-1$
		{
			catalogActionDelegate = new StopAudioActionSAXParserCatalogActionDelegate(mainParser);
			((StopAudioActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new StopAudioAction());
		}
		else if ( itemType.equals("ResumeAudioAction") ) //$NON-NLS-1$
		{
			catalogActionDelegate = new ResumeAudioActionSAXParserCatalogActionDelegate(mainParser);
			((ResumeAudioActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new ResumeAudioAction());
		}
		else if ( itemType.equals("PauseAudioAction") ) //$NON-NLS-1$
		{
			// PauseAudioAction closes the audio group; each of the four audio branches attaches a
			// new action of its own class.
			catalogActionDelegate = new PauseAudioActionSAXParserCatalogActionDelegate(mainParser);
			((PauseAudioActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new PauseAudioAction());
		}
		else if ( itemType.equals("ShowItemAction") ) //$NON-NLS-1$
		{
			// This is the counterpart of HideItemAction. It uses the same ShowHideAction class and
			// delegate, but with hide explicitly set to false.
			ShowHideAction action = new ShowHideAction();
			action.setHide(false);
			catalogActionDelegate = new ShowHideActionSAXParserCatalogActionDelegate(mainParser);
			((ShowHideActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(action);
		}
		else if ( itemType.equals("CompositionTileSetCurrentTileAction") ) //$NON-NLS-1$
		{
			// Composition tile actions come in three element types, each with a separate delegate:
			// one for CompositionTileSetCurrentTileAction, one for
			// CompositionTileSetCurrentTilesAction, and one for
			// CompositionTileChangeModeRotationAction. The first two names differ only by the
			// trailing s before Action, and exact matching keeps them apart.
			catalogActionDelegate = new CompositionTileSetCurrentTileActionSAXParserCatalogActionDelegate(mainParser);
			((CompositionTileSetCurrentTileActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new CompositionTileSetCurrentTileAction());
		}
		else if ( itemType.equals("CompositionTileSetCurrentTilesAction") ) //$NON-NLS-1$
		{
			catalogActionDelegate = new CompositionTileSetCurrentTilesActionSAXParserCatalogActionDelegate(mainParser);
			((CompositionTileSetCurrentTilesActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new CompositionTileSetCurrentTilesAction());
		}
		else if ( itemType.equals("CompositionTileChangeModeRotationAction") ) //$NON-NLS-1$
		{
			catalogActionDelegate = new CompositionTileChangeModeRotationActionSAXParserCatalogActionDelegate(mainParser);
			((CompositionTileChangeModeRotationActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new CompositionTileChangeModeRotationAction());
		}
		else if ( itemType.equals("ExitCatalogAction") ) //$NON-NLS-1$
		{
			// ExitCatalogAction, like the auto-play, menu, image-sharing, page, bucket and
			// canvas-colour types below, takes the basic delegate path described at
			// GoToNextViewAction.
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new ExitCatalogAction());
		}
		else if ( itemType.equals("StartAutoPlayAction") ) //$NON-NLS-1$
		{
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new StartAutoPlayAction());
		}
		else if ( itemType.equals("AddEventToCalendarAction") ) //$NON-NLS-1$
		{
			// AddEventToCalendarAction has a dedicated delegate, unlike the auto-play and menu
			// actions around it, which use the basic delegate.
			catalogActionDelegate = new AddEventToCalendarActionSAXParserCatalogActionDelegate(mainParser);
			((AddEventToCalendarActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new AddEventToCalendarAction());
		}
		else if ( itemType.equals("ToggleMenuAction") ) //$NON-NLS-1$
		{
			// ToggleMenuAction attaches its action through setBaseCatalogAction, because it has no
			// typed delegate here.
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new ToggleMenuAction());
		}
		else if ( itemType.equals("StopAutoPlayAction") ) //$NON-NLS-1$
		{
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new StopAutoPlayAction());
		}
		else if ( itemType.equals("ToggleAutoPlayAction") ) //$NON-NLS-1$
		{
			// StartAutoPlayAction, StopAutoPlayAction and ToggleAutoPlayAction are three separate
			// element names, each with its own action class, and all of them share the basic
			// delegate.
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new ToggleAutoPlayAction());
		}
		else if ( itemType.equals("SetValueAction") ) //$NON-NLS-1$
		{
			// The value actions are SetValueAction, AddValueAction and SubstractValueAction, and
			// each has its own delegate and action class.
			catalogActionDelegate = new SetValueActionSAXParserCatalogActionDelegate(mainParser);
			((SetValueActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new SetValueAction());
		}
		else if ( itemType.equals("AddValueAction") ) //$NON-NLS-1$
		{
			catalogActionDelegate = new AddValueActionSAXParserCatalogActionDelegate(mainParser);
			((AddValueActionSAXParserCatalogActionDelegate)catalogActionDelegate).setCatalogAction(new AddValueAction());
		}
		else if(itemType.equals("SubstractValueAction")) 
		{
			// This element name is matched with the exact SubstractValueAction spelling, so any
			// other spelling of the name returns null.
			catalogActionDelegate = new SubstractValueActionSAXParserCatalogActionDelegate(mainParser);
			((SubstractValueActionSAXParserCatalogActionDelegate)catalogActionDelegate).setCatalogAction(new SubstractValueAction());
		}
		else if ( itemType.equals("SaveImageAction") ) //$NON-NLS-1$
		{
			// SaveImageAction and the ShareImageAction and SharePageAction branches that follow
			// all go through the basic delegate.
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new SaveImageAction());
		}
		else if ( itemType.equals("ShareImageAction") ) //$NON-NLS-1$
		{
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new ShareImageAction());
		}
		else if ( itemType.equals("SharePageAction") ) //$NON-NLS-1$
		{
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new SharePageAction());
		}
		else if ( itemType.equals("ReloadPageAction") ) //$NON-NLS-1$
		{
			// ReloadPageAction attaches a new ReloadPageAction through the base setter.
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new ReloadPageAction());
		}
		else if ( itemType.equals("StartBucketAction") ) //$NON-NLS-1$
		{
			// StartBucketAction and StopBucketAction form a pair, and both use the basic delegate.
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new StartBucketAction());
		}
		else if ( itemType.equals("StopBucketAction") ) //$NON-NLS-1$
		{
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new StopBucketAction());
		}
		else if ( itemType.equals("SetCanvasColorAction") ) //$NON-NLS-1$
		{
			// SetCanvasColorAction goes through the basic delegate, while SetCanvasStrokeAction
			// below has a dedicated one. The two canvas actions are therefore built in different
			// ways.
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new SetCanvasColorAction());
		}
		else if ( itemType.equals("ClearCanvasAction") ) //$NON-NLS-1$
		{
			// ClearCanvasAction uses the basic delegate, the same as the colour action above it.
			catalogActionDelegate = new BasicInteractiveCatalogSAXParserCatalogActionDelegate(mainParser);
			catalogActionDelegate.setBaseCatalogAction(new ClearCanvasAction());
		}
		else if ( itemType.equals("SetCanvasStrokeAction") ) //$NON-NLS-1$
		{
			// SetCanvasStrokeAction is the only canvas action in this chain with its own delegate
			// class.
			catalogActionDelegate = new SetCanvasStrokeActionSAXParserCatalogActionDelegate(mainParser);
			((SetCanvasStrokeActionSAXParserCatalogActionDelegate) catalogActionDelegate).setCatalogAction(new SetCanvasStrokeAction());
		}
		else if ( itemType.equals("OpenCatalogAction") ) //$NON-NLS-1$
		{
			// This is the last branch. Any type not matched by this point leaves the delegate
			// null.
			catalogActionDelegate = new OpenCatalogActionSAXParserCatalogActionDelegate(mainParser);
			((OpenCatalogActionSAXParserCatalogActionDelegate)catalogActionDelegate).setCatalogAction(new OpenCatalogAction());
		}
		
		// An unknown type produces null here rather than an exception, so the parse is not stopped
		// by this method.
		return catalogActionDelegate;
	}

	/**
	 * This is the page-item counterpart of getDelegateForCatalogAction. It uses the same xsi:type
	 * lookup, prefix stripping and exact matching to pick a delegate and attach a new page item.
	 * In addition, three branches set an action event type on the delegate, which the action
	 * method never does. A type with no branch yields null, and every call builds a new delegate
	 * and a new item.
	 */
	public static BasicInteractiveCatalogSAXParserPageItemDelegate getDelegateForPageItem(Attributes atts, BaseSAXParserHandler mainParser)
	{
		// Null until a branch matches, and returned unchanged for an unrecognised item type.
		BasicInteractiveCatalogSAXParserPageItemDelegate itemDelegate = null;

		// This is the same qualified-name lookup as for actions, so the element must carry the
		// attribute literally as xsi:type.
		String type = atts.getValue("xsi:type"); //$NON-NLS-1$
		String[] splittedType = type.split(":"); //$NON-NLS-1$

		// For example, ns:ImageItem splits into ns and ImageItem, and the last entry, ImageItem,
		// is matched below. An unprefixed ImageItem matches directly.
		String itemType = splittedType[splittedType.length - 1];
		if ( itemType.equals("ImageItem") ) //$NON-NLS-1$
		{
			// This is the pattern for most item types: a dedicated delegate built around the main
			// parser, followed by a new model item passed through the typed setPageItem, which
			// needs the cast.
			itemDelegate = new PageImageItemSAXParserDelegate(mainParser);
			((PageImageItemSAXParserDelegate) itemDelegate).setPageItem(new PageImageItem());
		}
		else if ( itemType.equals("PanoramaImageItem") ) //$NON-NLS-1$
		{
			// PanoramaImageItem and PanoramaItem are separate names with separate delegates and
			// model classes. Because equals is used rather than a prefix or contains test, one
			// name never catches the other.
			itemDelegate = new PagePanoramaImageItemSAXParserDelegate(mainParser);
			((PagePanoramaImageItemSAXParserDelegate) itemDelegate).setPageItem(new PagePanoramaImageItem());
		}
		else if ( itemType.equals("PanoramaItem") ) //$NON-NLS-1$
		{
			itemDelegate = new PagePanoramaItemSAXParserDelegate(mainParser);
			((PagePanoramaItemSAXParserDelegate) itemDelegate).setPageItem(new PagePanoramaItem());
		}
		else if ( itemType.equals("ScrollImageItem") ) //$NON-NLS-1$
		{
			itemDelegate = new PageScrollImageItemSAXParserDelegate(mainParser);
			((PageScrollImageItemSAXParserDelegate) itemDelegate).setPageItem(new PageScrollImageItem());
		}
		else if ( itemType.equals("TouchAlphaImageItem") ) //$NON-NLS-1$
		{
			// TouchAlphaImageItem and CameraAlphaImageItem below are distinct types, each paired
			// with its own delegate and model class.
			itemDelegate = new PageTouchAlphaImageItemSAXParserDelegate(mainParser);
			((PageTouchAlphaImageItemSAXParserDelegate) itemDelegate).setPageItem(new PageTouchAlphaImageItem());
		}
		else if ( itemType.equals("CameraAlphaImageItem") ) //$NON-NLS-1$
		{
			itemDelegate = new PageCameraAlphaImageItemSAXParserDelegate(mainParser);
			((PageCameraAlphaImageItemSAXParserDelegate) itemDelegate).setPageItem(new PageCameraAlphaImageItem());
		}
		else if ( itemType.equals("ButtonItem") ) //$NON-NLS-1$
		{
			// ButtonItem is the only item type in this method that uses the basic delegate, and
			// therefore it uses setBasePageItem rather than a typed setter.
			itemDelegate = new BasicInteractiveCatalogSAXParserPageItemDelegate(mainParser);
			// Buttons are tied to the touch event. The event type is stored on the delegate, not
			// on the PageButtonItem.
			itemDelegate.setActionEventType(ActionEventType.EVENT_TOUCH);
			itemDelegate.setBasePageItem(new PageButtonItem());
		}
		else if ( itemType.equals("WidgetItem") ) //$NON-NLS-1$
		{
			// WidgetItem keeps the dedicated-delegate pattern and sets no event type here.
			itemDelegate = new PageWidgetItemSAXParserDelegate(mainParser);
			((PageWidgetItemSAXParserDelegate) itemDelegate).setPageItem(new PageWidgetItem());
		}
		else if ( itemType.equals("ImageButtonItem") ) //$NON-NLS-1$
		{
			// ImageButtonItem gets the same touch event type as ButtonItem, but through its
			// dedicated delegate, and the event type is set before the item is attached.
			itemDelegate = new PageImageButtonItemSAXParserDelegate(mainParser);
			((PageImageButtonItemSAXParserDelegate) itemDelegate).setActionEventType(ActionEventType.EVENT_TOUCH);
			((PageImageButtonItemSAXParserDelegate) itemDelegate).setPageItem(new PageImageButtonItem());
		}
		else if ( itemType.equals("AnimatedImageItem") ) //$NON-NLS-1$
		{
			// AnimatedImageItem follows the plain dedicated-delegate pattern with no event type.
			itemDelegate = new PageAnimatedImageItemSAXParserDelegate(mainParser);
			((PageAnimatedImageItemSAXParserDelegate) itemDelegate).setPageItem(new PageAnimatedImageItem());
		}
		else if ( itemType.equals("GalleryItem") ) //$NON-NLS-1$
		{
			// The XML name GalleryItem maps to the PageGalleryImageItem class and its delegate, so
			// the element name and the class name differ.
			itemDelegate = new PageGalleryImageItemSAXParserDelegate(mainParser);
			((PageGalleryImageItemSAXParserDelegate) itemDelegate).setPageItem(new PageGalleryImageItem());
		}
		else if ( itemType.equals("TouchImageSequenceItem") ) //$NON-NLS-1$
		{
			// TouchImageSequenceItem attaches a new PageTouchImageSequenceItem and leaves the
			// delegate's event type untouched by this method.
			itemDelegate = new PageTouchImageSequenceItemSAXParserDelegate(mainParser);
			((PageTouchImageSequenceItemSAXParserDelegate) itemDelegate).setPageItem(new PageTouchImageSequenceItem());
		}
		else if ( itemType.equals("BrowserItem") ) //$NON-NLS-1$
		{
			// BrowserItem and WebZipItem below are separate element types with separate delegates.
			itemDelegate = new PageBrowserItemSAXParserDelegate(mainParser);
			((PageBrowserItemSAXParserDelegate) itemDelegate).setPageItem(new PageBrowserItem());
		}
		else if ( itemType.equals("WebZipItem") ) //$NON-NLS-1$
		{
			itemDelegate = new PageWebZipItemSAXParserDelegate(mainParser);
			((PageWebZipItemSAXParserDelegate) itemDelegate).setPageItem(new PageWebZipItem());
		}
		else if ( itemType.equals("VideoItem") ) //$NON-NLS-1$
		{
			// VideoItem and AudioItem below are page items. The media actions that refer to them
			// are built by the action method, not here.
			itemDelegate = new PageVideoItemSAXParserDelegate(mainParser);
			((PageVideoItemSAXParserDelegate) itemDelegate).setPageItem(new PageVideoItem());
		}
		else if ( itemType.equals("AudioItem") ) //$NON-NLS-1$
		{
			itemDelegate = new PageAudioItemSAXParserDelegate(mainParser);
			((PageAudioItemSAXParserDelegate) itemDelegate).setPageItem(new PageAudioItem());
		}
		else if ( itemType.equals("CompositionTilesItem") ) //$NON-NLS-1$
		{
			// CompositionTilesItem has its own delegate and model class, like most item types.
			itemDelegate = new PageCompositionTilesItemSAXParserDelegate(mainParser);
			((PageCompositionTilesItemSAXParserDelegate) itemDelegate).setPageItem(new PageCompositionTilesItem());
		}
		else if ( itemType.equals("MultiStateObjectItem") ) //$NON-NLS-1$
		{
			// MultiStateObjectItem also follows the dedicated-delegate pattern, with no event type
			// set here.
			itemDelegate = new PageMultiStateObjectItemSAXParserDelegate(mainParser);
			((PageMultiStateObjectItemSAXParserDelegate) itemDelegate).setPageItem(new PageMultiStateObjectItem());
		}
		else if(itemType.equals("DynamicTextFieldItem")) 
		{
			// DynamicTextFieldItem and the AdMobBannerItem branch below both use dedicated
			// delegates and set no event type.
			itemDelegate = new PageDynamicTextFieldItemSAXParserDelegate(mainParser);
			((PageDynamicTextFieldItemSAXParserDelegate)itemDelegate).setPageItem(new PageDynamicTextFieldItem());
		}
		else if(itemType.equals("AdMobBannerItem")) 
		{
			itemDelegate = new PageAdMobBannerItemSAXParserDelegate(mainParser);
			((PageAdMobBannerItemSAXParserDelegate)itemDelegate).setPageItem(new PageAdMobBannerItem());
		}
		else if(itemType.equals("SlidePuzzleItem")) 
		{
			// SlidePuzzleItem is the only item type given PUZZLE_FINISHED as its event type. That
			// value is set after the item is attached, whereas the two touch cases above set it
			// before.
			itemDelegate = new PageSlidePuzzleItemSAXParserDelegate(mainParser);
			((PageSlidePuzzleItemSAXParserDelegate)itemDelegate).setPageItem(new PageSlidePuzzleItem());
			((PageSlidePuzzleItemSAXParserDelegate)itemDelegate).setActionEventType(ActionEventType.PUZZLE_FINISHED);
		}
		else if(itemType.equals("CanvasItem")) 
		{
			// This is the last branch. Any other item type leaves the delegate null.
			itemDelegate = new PageCanvasItemSAXParserDelegate(mainParser);
			((PageCanvasItemSAXParserDelegate)itemDelegate).setPageItem(new PageCanvasItem());
		}

		// An unrecognised item type returns null, just as the action method does for unknown
		// actions.
		return itemDelegate;
	}
	

}
