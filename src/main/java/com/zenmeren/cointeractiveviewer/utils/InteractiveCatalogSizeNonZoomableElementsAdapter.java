/*
 * Keeps web zip items at a fixed on-screen size by dividing their absolute positions and sizes by
 * the scale their page gets when fitted to the window. Call adaptCatalogToCurrentWindow first to
 * store the window metrics, because adaptPageToCurrentWindow reads them. Then call
 * adaptPageToCurrentWindow once per page. It works out a fit scale for each orientation's layers
 * that the catalog's navigation type uses. That scale passes down from page to layers to items to
 * numeric wrappers, where absolute values are multiplied by its inverse and rounded. Each page is
 * adapted at most once per adapter instance, tracked by the pagesAdapted list.
 */
package com.zenmeren.cointeractiveviewer.utils;

import android.content.Context;

import com.zenmeren.cointeractiveviewer.model.LayoutNumericValueType;
import com.zenmeren.cointeractiveviewer.model.LayoutNumericValueWrapper;
import com.zenmeren.cointeractiveviewer.model.Size;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPageLayer;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogNavigationType;
import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageWebZipItem;
import com.zenmeren.commons.utils.LogUtils;

import java.util.ArrayList;

/**
 * Class that scales the absolute positions and sizes of the web zip items of each page
 * inversely to the page scale, so they keep their size on the current window
 * 
 */
public class InteractiveCatalogSizeNonZoomableElementsAdapter {
	/**
	 * Only its navigation type is read, to decide which of the vertical, horizontal and universal
	 * layer sets get a scale.
	 */
	private InteractiveCatalog interactiveCatalog;
	//Current metrics
	private Size metrics;
	//CatalogPages already adapted
	private ArrayList<CatalogPage> pagesAdapted = new ArrayList<CatalogPage>();
	private float lastAdaptation = 1f;
	

	/**
	 * Constructors
	 */
	public InteractiveCatalogSizeNonZoomableElementsAdapter(InteractiveCatalog interactiveCatalog) {
		this.interactiveCatalog = interactiveCatalog;
	}

	/**
	 * Stores a copy of the current window metrics
	 */
	public void adaptCatalogToCurrentWindow(Context context, Size windowMetrics) {
		// A new Size is built from the width and height, so the adapter holds its own values.
		// Until this has run, metrics is null and adaptPageToCurrentWindow cannot work out any
		// scale.
		this.metrics = new Size(windowMetrics.getWidth(), windowMetrics.getHeight());
	}
	
	/**
	 * Adapt CatalogPage for the current orientation
	 */
	public void adaptPageToCurrentWindow(CatalogPage catalogPage, Context context){	
		//Check if the page is adapted
		if(!this.pagesAdapted.contains(catalogPage)){
			//Add
			this.pagesAdapted.add(catalogPage);
			
			//Constant values
			final int deviceWidth = Math.max(this.metrics.getWidth(), this.metrics.getHeight());
			// Width is always the longer window side and height the shorter, so the scale is
			// worked out for a landscape window whatever the current orientation. For example,
			// metrics of 800x1280 give deviceWidth 1280 and deviceHeight 800.
			final int deviceHeight = Math.min(this.metrics.getWidth(), this.metrics.getHeight());
			// A scale left null means that layer set is skipped entirely in
			// adaptLibraryCatalogPageToCurrentWindowWithScale.
			Float scalePageHorizontalLayers = null;
			Float scalePageVerticalLayers = null;
			Float scalePageUniversalLayers = null;
			
			//Common part calcs
			if(this.interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.ONLY_VERTICAL) || 
					this.interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.INDEPENDENT_ORIENTATIONS)){
				Size pageVerticalSize = catalogPage.getVerticalSize();
				// The fit scale is the smaller of the two ratios, so the whole page fits the
				// window. With a 1280x800 device and a 1024x768 page, the ratios are 1.25 and
				// 1.0417, so 1.0417 is used. The float division means a zero page side gives
				// Infinity for that ratio, and min then picks the other ratio.
				scalePageVerticalLayers = Math.min(((float)deviceWidth / pageVerticalSize.getWidth()), ((float)deviceHeight / pageVerticalSize.getHeight()));
			}
			// INDEPENDENT_ORIENTATIONS matches both this check and the vertical one, so both layer
			// sets get their own scale.
			if(this.interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.ONLY_HORIZONTAL) || 
					this.interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.INDEPENDENT_ORIENTATIONS)){
				Size pageHorizontalSize = catalogPage.getHorizontalSize();
				scalePageHorizontalLayers = Math.min(((float)deviceWidth / pageHorizontalSize.getWidth()), ((float)deviceHeight / pageHorizontalSize.getHeight()));
			}
			// Universal layers are scaled only for MAGAZINE_2x1_ADAPTABLE. Any other navigation
			// type leaves all three scales null, so nothing is changed, yet the page still counts
			// as adapted.
			if(this.interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.MAGAZINE_2x1_ADAPTABLE)){
				Size pageUniversalSize = catalogPage.getUniversalSize();
				scalePageUniversalLayers = Math.min(((float)deviceWidth / pageUniversalSize.getWidth()), ((float)deviceHeight / pageUniversalSize.getHeight()));
			}
			
			//Adapt it
			adaptLibraryCatalogPageToCurrentWindowWithScale(context, catalogPage, scalePageHorizontalLayers, scalePageVerticalLayers, scalePageUniversalLayers);
		}
	}
	
	/**
	 * Apply the scale to CatalogPage (Horizontal/Vertical/Universal) and his children
	 */
	private static void adaptLibraryCatalogPageToCurrentWindowWithScale(Context context, CatalogPage collectionPage, Float scalePageHorizontalLayers, Float scalePageVerticalLayers, Float scalePageUniversalLayers) {
		//Horizontal layers...
		if(scalePageHorizontalLayers != null){
			// Each non-null scale is applied only to the layers of its own set, so a page's
			// vertical, horizontal and universal layers can shrink by different amounts.
			for (CatalogPageLayer pageLayer : collectionPage.getHorizontalLayers()) {
				//Apply scale to current CatalogPageLayer
				adaptLibraryCatalogPageLayerToCurrentWindowWithScale(context, pageLayer, scalePageHorizontalLayers);
			}
		}
		
		//Vertical layers...
		if(scalePageVerticalLayers != null){
			for (CatalogPageLayer pageLayer : collectionPage.getVerticalLayers()) {
				//Apply scale to current CatalogPageLayer
				adaptLibraryCatalogPageLayerToCurrentWindowWithScale(context, pageLayer, scalePageVerticalLayers);
			}
		}
		
		//Universal layers...
		if(scalePageUniversalLayers != null){
			for (CatalogPageLayer pageLayer : collectionPage.getUniversalLayers()) {
				//Apply scale to current CatalogPageLayer
				adaptLibraryCatalogPageLayerToCurrentWindowWithScale(context, pageLayer, scalePageUniversalLayers);
			}
		}
	}

	/**
	 * Apply the inverse scale to the PageWebZipItems of the CatalogPageLayer
	 */
	private static void adaptLibraryCatalogPageLayerToCurrentWindowWithScale(Context context, CatalogPageLayer pageLayer, float scale) {
		// The page scale is inverted before items are touched, so an item drawn at the page scale
		// ends up at its authored pixel size. For example, a scale of 1.25 gives 0.8; a left of
		// 100 becomes 80, and drawn at 1.25 it is 100 again. Items that are not PageWebZipItem
		// keep their values.
		LogUtils.d("Adaptando con scale " + scale);
		//For each page item
		for (BasePageItem pageItem : pageLayer.getItems()) {		
			//Only for PageWebZipItem s
			if(pageItem instanceof PageWebZipItem){
				//Adapt pageItem to scale
				adaptPageItemWithScale(pageItem, 1 / scale);
			}
		}
		
	}
		
	/**
	 * Apply the scale to itemPage
	 */
	private static void adaptPageItemWithScale(BasePageItem pageItem, float scale) {
		//Left, Top, Right, Bottom, Width and Height
		adaptNumericWrapperToScale(pageItem.getLeft(), scale);
		// All six values use the same factor. A null wrapper, or one whose type is not ABSOLUTE,
		// is left as it is; the others are rounded to the nearest whole number, e.g. 75 * 0.8 =
		// 60.
		adaptNumericWrapperToScale(pageItem.getTop(), scale);
		adaptNumericWrapperToScale(pageItem.getRight(), scale);
		adaptNumericWrapperToScale(pageItem.getBottom(), scale);
		adaptNumericWrapperToScale(pageItem.getWidth(), scale);
		adaptNumericWrapperToScale(pageItem.getHeight(), scale);		
	}

	/**
	 * Apply scale to wrapper if it's ABSOLUTE
	 */
	private static void adaptNumericWrapperToScale(LayoutNumericValueWrapper wrapper, float scale) {
		//Check Type
		if(wrapper != null){
			//If is absolute....
			if(LayoutNumericValueType.ABSOLUTE.equals(wrapper.getType())){
				//Si es absoluto se multiplicara por la escala correspondiente
				wrapper.setValue(Math.round(wrapper.getValue() * scale));
			}			
		}
	}
}
