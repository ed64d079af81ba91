package com.zenmeren.cointeractiveviewer.utils;

import android.content.Context;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.LayoutNumericValueType;
import com.zenmeren.cointeractiveviewer.model.LayoutNumericValueWrapper;
import com.zenmeren.cointeractiveviewer.model.Size;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPageLayer;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogNavigationType;
import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageAnimatedImageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageAudioItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCameraAlphaImageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCompositionTilesItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCompositionTilesTileItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageImageButtonItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageImageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageMultiStateObject;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageMultiStateObjectItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PagePanoramaImageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PagePanoramaItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageScrollImageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageTouchAlphaImageItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageTouchImageSequenceItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageVideoItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageWidgetItem;
import com.zenmeren.commons.utils.LogUtils;

import java.util.ArrayList;

/**
 * Scales a catalog's sizes and its pages' items in place so they fit the current window.
 * adaptCatalogToCurrentWindow sets the window size, so it must run before
 * adaptPageToCurrentWindow.
 */
public class InteractiveCatalogSizeAdapter {
	
	
	//Catálogo a adaptar al window actual
	private InteractiveCatalog interactiveCatalog;
	
	/**
	 * A copy of the window size, null until adaptCatalogToCurrentWindow runs. Only the longer and
	 * shorter of its two sides are used, never which side is which.
	 */
	private Size metrics;
	
	//Páginas adaptadas a medida de ventana actual
	private ArrayList<CatalogPage> pagesAdapted=new ArrayList<CatalogPage>();
	
	
	/**
	 * Nothing is scaled here. The catalog is changed only by the adapt methods.
	 */
	public InteractiveCatalogSizeAdapter(InteractiveCatalog interactiveCatalog) {
		this.interactiveCatalog=interactiveCatalog;
	}
	
	
	/**
	 * Adaptar el catálogo al tamaño de pantalla actual (valores de metrics).
	 */
	public void adaptCatalogToCurrentWindow(Context appContext,Size wMetrics) {						

		//Configurar metrics con el tamaño actual de la ventana
		metrics=new Size(wMetrics.getWidth(),wMetrics.getHeight());
		
		

		//Catalog Horizontal
		if (interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.ONLY_HORIZONTAL)) {
			
			
			
			//Calcular el escalado para el catálogo sensible
			int theWindowWidth=Math.max(metrics.getWidth(),metrics.getHeight());
			// The longer side is taken as width, so the horizontal scale is the same whether the
			// device is held in portrait or landscape right now.
			int theWindowHeight=Math.min(metrics.getWidth(),metrics.getHeight());
			
			// The catalog Size is rescaled in place, so a second call multiplies the already
			// scaled values again.
			Size theCatalogSize=interactiveCatalog.getHorizontalSize();
			
			// Fill mode takes the larger ratio, so the catalog covers the window and may overflow
			// it. Otherwise the smaller ratio makes it fit inside. For a 1920x1080 window and a
			// 1024x768 catalog, the ratios are 1.875 and 1.40625. Fill gives 1920x1440 and fit
			// gives 1440x1080. A zero catalog side gives an infinite ratio.
			Float theHorizontalScale=interactiveCatalog.isFillMode()?Math.max((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight()):Math.min((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight());
			
			
			//Configurar tamaño catálogo horizontal
			adaptSizeToScale(theCatalogSize,theHorizontalScale);
			
			LogUtils.d("Adaptando tamaño horizontal (ONLY_HORIZONTAL) de catálogo con scale "+theHorizontalScale);
			
		} else if (interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.ONLY_VERTICAL)) {
			//Catalog Vertical
			
			//Calcular el escalado para el catálogo sensible
			int theWindowWidth=Math.min(metrics.getWidth(),metrics.getHeight());
			// Vertical layouts take the shorter side as width, as if the device were in portrait.
			int theWindowHeight=Math.max(metrics.getWidth(),metrics.getHeight());
			
			Size theCatalogSize=interactiveCatalog.getVerticalSize();
			
			Float theVerticalScale=interactiveCatalog.isFillMode()?Math.max((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight()):Math.min((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight());
		
			//Configurar tamaño catálogo vertical
			adaptSizeToScale(theCatalogSize, theVerticalScale);
			
			LogUtils.d("Adaptando tamaño vertical (ONLY_VERTICAL) de catálogo con scale "+theVerticalScale);
		} else if (interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.MAGAZINE_2x1_ADAPTABLE)) {
			//Catalog Universal

			
			//Magazine 2x1 adaptable: se adapta siempre como un catálogo vertical.
			
			//Calcular el escalado para el catálogo sensible
			int theWindowWidth=Math.min(metrics.getWidth(),metrics.getHeight());
			// Magazine catalogs are always scaled against a portrait window, using the universal
			// size.
			int theWindowHeight=Math.max(metrics.getWidth(),metrics.getHeight());
			
			Size theCatalogSize=interactiveCatalog.getUniversalSize();
			
			Float theVerticalScale=interactiveCatalog.isFillMode()?Math.max((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight()):Math.min((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight());
		
			//Configurar tamaño catálogo universal
			adaptSizeToScale(theCatalogSize, theVerticalScale);
			
			LogUtils.d("Adaptando tamaño vertical (MAGAZINE_2x1_ADAPTABLE) de catálogo con scale "+theVerticalScale);
		} else if (interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.INDEPENDENT_ORIENTATIONS)) {
			
			
			//Calcular el escalado para el catálogo sensible
			int theWindowWidth=Math.min(metrics.getWidth(),metrics.getHeight());
			// Both the vertical and horizontal sizes are adapted in one call. Each is measured
			// against the window in its own orientation.
			int theWindowHeight=Math.max(metrics.getWidth(),metrics.getHeight());
			
			Size theCatalogSize=interactiveCatalog.getVerticalSize();
			
			Float theVerticalScale=interactiveCatalog.isFillMode()?Math.max((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight()):Math.min((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight());
		
			//Configurar tamaño catálogo vertical
			adaptSizeToScale(theCatalogSize, theVerticalScale);
			
			LogUtils.d("Adaptando tamaño horizontal (INDEPENDENT_ORIENTATIONS) de catálogo con scale "+theVerticalScale);

			
			//Calcular el escalado para el catálogo sensible
			theWindowWidth=Math.max(metrics.getWidth(),metrics.getHeight());
			// The window sides are swapped for the horizontal pass.
			theWindowHeight=Math.min(metrics.getWidth(),metrics.getHeight());
			
			theCatalogSize=interactiveCatalog.getHorizontalSize();
			
			theVerticalScale=interactiveCatalog.isFillMode()?Math.max((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight()):Math.min((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight());
		
			//Configurar tamaño catálogo horizontal
			adaptSizeToScale(theCatalogSize, theVerticalScale);
			
			LogUtils.d("Adaptando tamaño horizontal (INDEPENDENT_ORIENTATIONS)  de catálogo con scale "+theVerticalScale);
		}		
	}
	

	
	
	
	/**
	 * Adaptar página indicada al tamaño de pantalla actual (valores de metrics). 
	 */
	public void adaptPageToCurrentWindow(CatalogPage pPage,Context appContext) {						
		
		//Si esta página ya ha sido adaptada, no hay que realizar la acción.
		
		if (!pagesAdapted.contains(pPage)) {
			// The page is recorded before scaling, and a recorded page is skipped. This keeps its
			// sizes and item values from being multiplied twice and its images from being wrapped
			// again. Matching uses CatalogPage.equals and a linear search of the list.
			pagesAdapted.add(pPage);
			
			// Needs the window size from adaptCatalogToCurrentWindow. Without it, reading the
			// sides throws.
			if (interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.ONLY_VERTICAL) || interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.INDEPENDENT_ORIENTATIONS)) {
				
				//Calcular el escalado para la pÁgina en catálogo vertical
				int theWindowWidth=Math.min(metrics.getWidth(),metrics.getHeight());
				int theWindowHeight=Math.max(metrics.getWidth(),metrics.getHeight());
				
				Size theCatalogSize=pPage.getVerticalSize();
				
				// The scale comes from the page's own size, so it can differ from the catalog's
				// scale.
				Float theVerticalScale=interactiveCatalog.isFillMode()?Math.max((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight()):Math.min((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight());
				
				LogUtils.d("Adaptando tamaño vertical de página "+pPage.getPageNumber()+" con scale "+theVerticalScale);
				
				// The scale was computed before this resize, so the layers below use the ratio for
				// the page's unscaled size.
				adaptSizeToScale(pPage.getVerticalSize(),theVerticalScale);
				
				//Adaptar capas a tamaño página actual
				for (CatalogPageLayer theLayer:pPage.getVerticalLayers()) {
					adaptLibraryCatalogPageLayerToCurrentWindowWithScale(appContext,theLayer,theVerticalScale);
				}
			}
			
			
			// For INDEPENDENT_ORIENTATIONS both this block and the vertical one run. Vertical and
			// horizontal layers each get their own scale.
			if (interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.ONLY_HORIZONTAL) || interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.INDEPENDENT_ORIENTATIONS)) {
				
				//Calcular el escalado para la pÁgina en catálogo horizontal
				int theWindowWidth=Math.max(metrics.getWidth(),metrics.getHeight());
				int theWindowHeight=Math.min(metrics.getWidth(),metrics.getHeight());
				
				Size theCatalogSize=pPage.getHorizontalSize();
				
				Float theHorizontalScale=interactiveCatalog.isFillMode()?Math.max((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight()):Math.min((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight());
				
				LogUtils.d("Adaptando tamaño horizontal de página "+pPage.getPageNumber()+" con scale "+theHorizontalScale);
				
				adaptSizeToScale(pPage.getHorizontalSize(),theHorizontalScale);
				
				//Adaptar capas a tamaño página actual
				for (CatalogPageLayer theLayer:pPage.getHorizontalLayers()) {
					adaptLibraryCatalogPageLayerToCurrentWindowWithScale(appContext,theLayer,theHorizontalScale);
				}
			}
			
			
			// Magazine pages use their universal size and layers with a portrait window.
			if (interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.MAGAZINE_2x1_ADAPTABLE)) {
				
				//Calcular el escalado para la pÁgina en catálogo universal
				int theWindowWidth=Math.min(metrics.getWidth(),metrics.getHeight());
				int theWindowHeight=Math.max(metrics.getWidth(),metrics.getHeight());
				
				Size theCatalogSize=pPage.getUniversalSize();
				
				Float theUniversalScale=interactiveCatalog.isFillMode()?Math.max((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight()):Math.min((float)theWindowWidth/(float)theCatalogSize.getWidth(),(float)theWindowHeight/(float)theCatalogSize.getHeight());
				

				adaptSizeToScale(pPage.getUniversalSize(),theUniversalScale);
				
				//Adaptar capas a tamaño página actual
				for (CatalogPageLayer theLayer:pPage.getUniversalLayers()) {
					adaptLibraryCatalogPageLayerToCurrentWindowWithScale(appContext,theLayer,theUniversalScale);
				}
			}
			
			
		}
		
	}
	
	
	
	
	
	//Funciones propias

	

	private static void adaptLibraryCatalogPageLayerToCurrentWindowWithScale(Context appContext,CatalogPageLayer theCatalogPageLayerToAdapt,float scale) {

	
		//Adaptar los objetos del layer.
		for (BasePageItem theItem:theCatalogPageLayerToAdapt.getItems()) {
			
			//Adaptar al scale adecuado el itemPage.
			adaptPageItemWithScale(theItem,scale);
			
		}
	}

	/**
	 * Scales the common layout values, then the values specific to the item's type. Values are
	 * changed or replaced in place.
	 */
	private static void adaptPageItemWithScale(BasePageItem pPageItem,float scale) {
		
		//Ajustar propiedades base (de los items)
		adaptNumericWrapperToScale(pPageItem.getLeft(),scale);
		adaptNumericWrapperToScale(pPageItem.getTop(),scale);
		adaptNumericWrapperToScale(pPageItem.getRight(),scale);
		adaptNumericWrapperToScale(pPageItem.getBottom(),scale);
		adaptNumericWrapperToScale(pPageItem.getWidth(),scale);
		adaptNumericWrapperToScale(pPageItem.getHeight(),scale);
		// The scale is stored as given, replacing any earlier value rather than multiplying it.
		pPageItem.setScale(scale);				
		
		// Only the first matching branch runs, so a subtype must be tested before any of its
		// supertypes.
		if (pPageItem instanceof PageAnimatedImageItem) {
			PageAnimatedImageItem thePageItem=(PageAnimatedImageItem)pPageItem;
			
			//Adaptar al scale las imageContainers de la animatedimageItem.
			for (int i = 0; i < thePageItem.getImageContainers().size(); i++) {
		        ImageContainer imageContainer=thePageItem.getImageContainers().get(i);
				// Each entry is replaced by a wrapper in the same list, so the list must accept
				// set. Null entries stay null.
				thePageItem.getImageContainers().set(i, wrapImageContainerWithScale(imageContainer,scale));
			}
			
		} else if (pPageItem instanceof PageAudioItem) {			
			PageAudioItem thePageItem=(PageAudioItem)pPageItem;
			
			//Adaptar al scale  las imageContainers del audioItem.
			thePageItem.setImagePlayContainer(wrapImageContainerWithScale(thePageItem.getImagePlayContainer(),scale));
			thePageItem.setImageStopContainer(wrapImageContainerWithScale(thePageItem.getImageStopContainer(),scale));

		} else if (pPageItem instanceof PageCameraAlphaImageItem) {			
			PageCameraAlphaImageItem thePageItem=(PageCameraAlphaImageItem)pPageItem;			
			//Adaptar al scale la imageContainer del CameraAlphaImageItem
			thePageItem.setImageContainer(wrapImageContainerWithScale(thePageItem.getImageContainer(),scale));
			
		} else if (pPageItem instanceof PageCompositionTilesItem) {			
			// Tile width, height and spacing are optional. Null ones are left unset.
			PageCompositionTilesItem thePageItem=(PageCompositionTilesItem)pPageItem;
			
			//Adaptar al scale las propiedades de tamaño de los PageCompositionTilesItem
			if (thePageItem.getTileWidth() != null) thePageItem.setTileWidth(Math.round(thePageItem.getTileWidth()*scale));
			// Each value is rounded on its own, so totals can drift. Two 45 tiles with 5 spacing
			// at scale 1.5 become 68+68+8=144, not 142.5.
			if (thePageItem.getTileHeight() != null) thePageItem.setTileHeight(Math.round(thePageItem.getTileHeight()*scale));
			if (thePageItem.getSpacing() != null) thePageItem.setSpacing(Math.round(thePageItem.getSpacing()*scale));
			
			//Adaptar al scale las imagenes de los Tile de este tipo de PageItem.
			for (PageCompositionTilesTileItem tileItem:thePageItem.getTiles()) {
				tileItem.setImageContainer(wrapImageContainerWithScale(tileItem.getImageContainer(),scale));
			}
			
		} else if (pPageItem instanceof PageImageButtonItem) {
			
			PageImageButtonItem thePageItem=(PageImageButtonItem)pPageItem;
			
			//Adaptar al scale la imageContainers de la imageButtonItem.
			thePageItem.setImageNormalContainer(wrapImageContainerWithScale(thePageItem.getImageNormalContainer(),scale));
			thePageItem.setImageSelectedContainer(wrapImageContainerWithScale(thePageItem.getImageSelectedContainer(),scale));

		} else if (pPageItem instanceof PageImageItem) {
			
			PageImageItem thePageItem=(PageImageItem)pPageItem;
			
			//Adaptar al scale la imageContainer de la imageItem.
			thePageItem.setImageContainer(wrapImageContainerWithScale(thePageItem.getImageContainer(),scale));
			
		} else if (pPageItem instanceof PagePanoramaImageItem) {
			
			PagePanoramaImageItem thePageItem=(PagePanoramaImageItem)pPageItem;
			
			//Adaptar al scale la imageContainer de la imageItem.
			thePageItem.setImageContainer(wrapImageContainerWithScale(thePageItem.getImageContainer(),scale));
			
			//Adaptar al scale el contenido del widget
			adaptNumericWrapperToScale(thePageItem.getContentWidth(),scale);
			adaptNumericWrapperToScale(thePageItem.getContentHeight(),scale);
			
		} else if (pPageItem instanceof PagePanoramaItem) {
			
			PagePanoramaItem thePageItem=(PagePanoramaItem)pPageItem;


			//Adaptar al scale las imageContainers del PanoramaItem
			thePageItem.setFrontImageContainer(wrapImageContainerWithScale(thePageItem.getFrontImageContainer(),scale));
			thePageItem.setTopImageContainer(wrapImageContainerWithScale(thePageItem.getTopImageContainer(),scale));
			thePageItem.setBottomImageContainer(wrapImageContainerWithScale(thePageItem.getBottomImageContainer(),scale));
			thePageItem.setLeftImageContainer(wrapImageContainerWithScale(thePageItem.getLeftImageContainer(),scale));
			thePageItem.setRightImageContainer(wrapImageContainerWithScale(thePageItem.getRightImageContainer(),scale));
			thePageItem.setBackImageContainer(wrapImageContainerWithScale(thePageItem.getBackImageContainer(),scale));
			
		} else if (pPageItem instanceof PageScrollImageItem) {
			
			PageScrollImageItem thePageItem=(PageScrollImageItem)pPageItem;
			
			//Adaptar al scale la imageContainer del PageScrollImageItem
			thePageItem.setImageContainer(wrapImageContainerWithScale(thePageItem.getImageContainer(),scale));
			
			//Adaptar al scale el contenido del widget
			adaptNumericWrapperToScale(thePageItem.getContentWidth(),scale);
			adaptNumericWrapperToScale(thePageItem.getContentHeight(),scale);
			
		} else if (pPageItem instanceof PageTouchAlphaImageItem) {
			
			PageTouchAlphaImageItem thePageItem=(PageTouchAlphaImageItem)pPageItem;
			
			
			
			
			//Adaptar al scale la imageContainer del AlphaImageItem
			thePageItem.setImageContainer(wrapImageContainerWithScale(thePageItem.getImageContainer(),scale));
			
			//Adaptar al scale el contenido del widget
			adaptNumericWrapperToScale(thePageItem.getContentWidth(),scale);
			adaptNumericWrapperToScale(thePageItem.getContentHeight(),scale);
			
			

		} else if (pPageItem instanceof PageTouchImageSequenceItem) {

			PageTouchImageSequenceItem thePageItem=(PageTouchImageSequenceItem)pPageItem;
			
			//Adaptar al scale las imageContainers del PageTouchImageSequenceItem.
			for (int i = 0; i < thePageItem.getImageContainers().size(); i++) {
		        ImageContainer imageContainer=thePageItem.getImageContainers().get(i);
				thePageItem.getImageContainers().set(i, wrapImageContainerWithScale(imageContainer,scale));
			}
			
		} else if (pPageItem instanceof PageVideoItem) {

			PageVideoItem thePageItem=(PageVideoItem)pPageItem;		
			//Adaptar al scale la imageContainer del PageVideoItem.
			thePageItem.setThumbImageContainer(wrapImageContainerWithScale(thePageItem.getThumbImageContainer(),scale));

			
		} else if (pPageItem instanceof PageWidgetItem) {
			
			
			// Zoom is set to the scale, not multiplied by it.
			PageWidgetItem thePageItem=(PageWidgetItem)pPageItem;


			//Adaptar zoom del pageItem
			thePageItem.setZoom(scale);

			
		} else if (pPageItem instanceof PageMultiStateObjectItem) {
			
			
			PageMultiStateObjectItem thePageItem=(PageMultiStateObjectItem)pPageItem;


			//Adaptar los pageItems que contiene el objects del pageMultiStateItem.
			for (PageMultiStateObject theStateObject:thePageItem.getMultiStateObjects()) {
				
				// Nested items get the same scale, including nested multi-state items, through
				// recursion.
				adaptPageItemWithScale(theStateObject.getPageItem(),scale);
				
			}

			
		}		
	}
	


	/**
	 * Wrapper a un ImageContainer con el Scale especificado
	 * @param imageContainer
	 * @param scale
	 * @return
	 */
	private static ImageContainer wrapImageContainerWithScale(ImageContainer imageContainer,float scale) {

		// A missing image stays null. Any other container gains one more layer of wrapping on each
		// call.
		return imageContainer==null?null:new ImageContainerScaleWrapper(imageContainer, scale);
    	
    	
	}
	
	
	/**
	 * Adaptar al scale indicado las dimensiones del size en cuestión.

	 * @param size
	 * @param scale
	 */
	private static void adaptSizeToScale(Size size, float scale) {
	
		if (size!=null) {
			// Math.round on a float returns an int, rounding halves up. 1024 at scale 1.40625
			// gives exactly 1440.
			size.setWidth(Math.round(size.getWidth()*scale));
			size.setHeight(Math.round(size.getHeight()*scale));			
		}
		
	}
	

	
	/**
	 * Adaptar numericWrapper según scale con valor absoluto.
	 * @param aNumericWrapper
	 * @param scale
	 */
	private static void adaptNumericWrapperToScale(LayoutNumericValueWrapper aNumericWrapper,float scale) {
		// Only ABSOLUTE values are scaled. Values of any other type, and null wrappers, are left
		// as they are.
		if (aNumericWrapper!=null && LayoutNumericValueType.ABSOLUTE.equals(aNumericWrapper.getType())) {

			// 15 at scale 1.5 gives 22.5, stored as 23.
			aNumericWrapper.setValue(Math.round(aNumericWrapper.getValue()*scale));

		}
	}
	
	
}
