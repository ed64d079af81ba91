/*
 * Fills one CatalogPage from its XML element. Simple fields are set from the trimmed text when
 * their closing tag arrives, and sizes are read from attributes on the opening tag. Layers,
 * variables, auto-trigger actions and nested pages are handed to child delegates pushed on the
 * main parser. Each page bound through setCatalogPage gets its own set of child delegates, and
 * nested catalogPage elements reuse this class recursively, one delegate per nesting level.
 * setCatalogPage must run before any element arrives, because the page and the child delegates are
 * null until then.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPageLayer;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.io.Variable;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;
import com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog.pageitem.action.BasicInteractiveCatalogSAXParserCatalogActionDelegate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXCatalogPageDelegate extends BaseSAXParserDelegate {

	private CatalogPage catalogPage;
	/**
	 * Counts the child pages of the current page. It is reset in setCatalogPage, so numbering
	 * restarts at 0 under each parent.
	 */
	private int numPages;
	/**
	 * Collects character data and is cleared only in endElement, so the value read at a closing
	 * tag is all the text since the previous closing tag, trimmed.
	 */
	private StringBuilder text = new StringBuilder();

	/**
	 * Handles nested catalogPage elements. It is created in setCatalogPage rather than in the
	 * constructor, because building one in the constructor would keep constructing delegates
	 * without end.
	 */
	private SAXCatalogPageDelegate catalogPageDelegate;
	private SAXCatalogPageLayerDelegate catalogPageLayerDelegate;

	private SAXVariableDelegate variableDelegate;
	private InteractiveCatalog interactiveCatalog;

	public SAXCatalogPageDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setCatalogPage(CatalogPage catalogPage) {
		this.catalogPage = catalogPage;
		this.numPages = 0;
		this.interactiveCatalog = catalogPage.getCatalog();
		// All three layer kinds share this one delegate; each layer start rebinds it to the new
		// layer before it is pushed.
		this.catalogPageLayerDelegate = new SAXCatalogPageLayerDelegate(
				mainParser);
		this.variableDelegate = new SAXVariableDelegate(mainParser);
		this.catalogPageDelegate = new SAXCatalogPageDelegate(mainParser);
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("horizontalLayer")) {
			CatalogPageLayer catalogPageLayer = new CatalogPageLayer();
			catalogPage.getHorizontalLayers().add(catalogPageLayer);
			catalogPageLayerDelegate.setCatalogPageLayer(catalogPageLayer,
					catalogPage);
			mainParser.pushServiceHandlerDelegate(catalogPageLayerDelegate);
		} else if (localName.equals("verticalLayer")) {
			CatalogPageLayer catalogPageLayer = new CatalogPageLayer();
			catalogPage.getVerticalLayers().add(catalogPageLayer);
			catalogPageLayerDelegate.setCatalogPageLayer(catalogPageLayer,
					catalogPage);
			mainParser.pushServiceHandlerDelegate(catalogPageLayerDelegate);
		} else if (localName.equals("universalLayer")) {
			CatalogPageLayer catalogPageLayer = new CatalogPageLayer();
			catalogPage.getUniversalLayers().add(catalogPageLayer);
			catalogPageLayerDelegate.setCatalogPageLayer(catalogPageLayer,
					catalogPage);
			mainParser.pushServiceHandlerDelegate(catalogPageLayerDelegate);

		} else if (localName.equals("autoTriggerAction")) {
			// The helper picks a delegate from the attributes. A null result means no delegate is
			// pushed and no action is added to the page.
			BasicInteractiveCatalogSAXParserCatalogActionDelegate catalogActionDelegate = InteractiveCatalogParserUtils
					.getDelegateForCatalogAction(atts, mainParser);
			if (catalogActionDelegate != null) {
				catalogActionDelegate.setCatalogPage(catalogPage);
				mainParser.pushServiceHandlerDelegate(catalogActionDelegate);
				// The action object is added to the page before its content is parsed, so the
				// delegate fills it in place.
				catalogPage.getAutoTriggerActions().add(
						catalogActionDelegate.getBaseCatalogAction());
			}
		} else if (localName.equals("horizontalSize")) {
			// Size elements carry their data in attributes, so they are read on the opening tag
			// rather than the closing one.
			catalogPage.setHorizontalSize(CatalogParserUtils.parseSize(atts));
		} else if (localName.equals("verticalSize")) {
			catalogPage.setVerticalSize(CatalogParserUtils.parseSize(atts));
		} else if (localName.equals("universalSize")) {
			catalogPage.setUniversalSize(CatalogParserUtils.parseSize(atts));
		}

		else if (localName.equals("variable")) {
			// The variable is added to the page first, and the pushed delegate then fills it in.
			Variable variable = new Variable();
			variableDelegate.setVariable(variable);
			catalogPage.getVariables().add(variable);
			mainParser.pushServiceHandlerDelegate(variableDelegate);
		}

		else if (localName.equals("catalogPage")) {
			CatalogPage childCatalogPage = new CatalogPage(interactiveCatalog);
			// Numbers children in document order under this parent: the first nested catalogPage
			// gets 0 and the third gets 2.
			childCatalogPage.setPageNumber(numPages++);
			childCatalogPage.setParentCatalogPage(catalogPage);
			catalogPage.getChildPages().add(childCatalogPage);
			// Rebinding gives the child delegate a fresh set of its own delegates, so this page's
			// layer and variable delegates stay bound to this page.
			catalogPageDelegate.setCatalogPage(childCatalogPage);
			mainParser.pushServiceHandlerDelegate(catalogPageDelegate);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Trimming matters for the flags below: Boolean.parseBoolean returns true only for "true"
		// in any letter case, so any surrounding whitespace would turn those flags false.
		text.replace(0, text.length(), text.toString().trim());
		if (localName.equals("horizontalIndexImage")) {
			// Image paths are resolved against the catalog the page belongs to, which
			// setCatalogPage takes from the page.
			catalogPage
					.setHorizontalIndexImageContainer(ImageContainer
							.getImageWithRelativePathInInteractiveCatalog(
									text.toString(), interactiveCatalog));
		} else if (localName.equals("verticalIndexImage")) {
			catalogPage
					.setVerticalIndexImageContainer(ImageContainer
							.getImageWithRelativePathInInteractiveCatalog(
									text.toString(), interactiveCatalog));
		} else if (localName.equals("pageId")) {
			catalogPage.setPageId(text.toString());
		} else if (localName.equals("analyticsId")) {
			catalogPage.setAnalyticsId(text.toString());
		} else if (localName.equals("title")) {
			catalogPage.setTitle(text.toString());
		} else if (localName.equals("description")) {
			catalogPage.setPageDescription(text.toString());
		} else if (localName.equals("horizontalPageVerticalScrollPager")) {
			catalogPage.setHorizontalPageVerticalScrollPager(Boolean
					.parseBoolean(text.toString()));
		} else if (localName.equals("verticalPageVerticalScrollPager")) {
			catalogPage.setVerticalPageVerticalScrollPager(Boolean
					.parseBoolean(text.toString()));
		} else if (localName.equals("showInCustomIndex")) {
			catalogPage.setShowInCustomIndex(Boolean.parseBoolean(text
					.toString()));
		} else if (localName.equals("backgroundColor")) {
			catalogPage.setBackgroundColor(CatalogParserUtils.parseColor(text
					.toString()));
		} else if (localName.equals("externalDisplayMode")) {
			catalogPage
					.setExternalDisplayModeType(CatalogParserUtils.parseExternalDisplayMode(text
							.toString()));
		} else if (localName.equals("adMobAdUnitId")) {
			catalogPage.setAdMobUnitId(text.toString());
		} else if (localName.equals("adMobTestDevices")) {
			catalogPage.setAdMobTestDevices(text.toString());
		}

		else if (localName.equals("horizontalChangePageMode")) {
			catalogPage.setHorizontalChangePageMode(CatalogParserUtils.processChangePageMode(text.toString()));
		}

		else if (localName.equals("verticalChangePageMode")) {
			catalogPage.setVerticalChangePageMode(CatalogParserUtils.processChangePageMode(text.toString()));
		}

		else if (localName.equals("enableTapNavigationHorizontal")) {
			catalogPage.setEnableTapNavigationHorizontal(Boolean.parseBoolean(text.toString()));
		}
		
		else if (localName.equals("enableTapNavigationVertical")) {
			catalogPage.setEnableTapNavigationVertical(Boolean.parseBoolean(text.toString()));
		}
		
		// Clearing after every closing tag, including unmatched ones, keeps one element's text out
		// of the next value.
		text.setLength(0);
	}

	@Override
	public void characters(char ch[], int start, int length) {
		// Chunks are kept whole; trimming at the closing tag keeps indentation out of values, e.g. "\n  Foo" is read as "Foo".
		text.append(ch, start, length);
	}
}
