/*
 * Turns a catalog page model into Android views placed at absolute positions inside a page
 * container. renderPageInView is the entry point: when the library downloads resources on demand
 * and the page lacks some of them, it shows a progress bar, runs a download helper and renders
 * only after that helper finishes; otherwise it renders at once. doRenderPageInView picks the
 * layer set, and renderPageItemInView builds one view per item by its model type, sets its frame,
 * tag and visibility, and registers it for lazy loading and later disposal. The caller's
 * persistent and disposable view lists and the collected variable listeners are shared state that
 * the two free methods release or unregister.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.screenrenderer;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogHistoryManager;
import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogViewerActivity;
import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogViewerUtils;
import com.zenmeren.cointeractiveviewer.activities.catalog.PageItemVariableListener;
import com.zenmeren.cointeractiveviewer.activities.catalog.ZoomablePageAbsoluteLayout;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviewrenderers.PageImageButtonItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviewrenderers.PageImageItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviewrenderers.PageLargeImageItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviewrenderers.PageScrollImageItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.IDisposableView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.IPageItemActionListener;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.animatedimage.LazyAnimatedImageItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.audio.AudioContainerView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.banner.AdMobBannerViewBuilder;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.browser.IPageBrowserItemViewLinkListener;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.browser.PageBrowserItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.cameraalpha.PageCameraAlphaImageItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.canvas.DrawingBookActivity;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.composition.CompositionTilesView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.draggable.DraggableContainerView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.dynamictextfield.PageDynamicTextFieldView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.gallery.GalleryImageItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.multistateobject.MultiStateObjectItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.panorama360.Panorama360ItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.puzzle.PageSlidePuzzleItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.touchalpha.TouchAlphaItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.touchimagesequence.TouchImageSequenceItemView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.video.VideoContainerView;
import com.zenmeren.cointeractiveviewer.customviews.COISingleTapButton;
import com.zenmeren.cointeractiveviewer.customviews.ICOIButtonOnTapListener;
import com.zenmeren.cointeractiveviewer.customviews.PanoramaHorizontalScroll;
import com.zenmeren.cointeractiveviewer.customviews.lazy.ICompositeLazyView;
import com.zenmeren.cointeractiveviewer.customviews.lazy.ILazyView;
import com.zenmeren.cointeractiveviewer.io.IOManager;
import com.zenmeren.cointeractiveviewer.io.IOVariableListener;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPageLayer;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogNavigationType;
import com.zenmeren.cointeractiveviewer.model.io.ConditionalProperty;
import com.zenmeren.cointeractiveviewer.model.io.Variable;
import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;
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
import com.zenmeren.cointeractiveviewer.plugins.COInteractivePageWidget;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds per-page state in its fields, so a single instance renders one page at a time.
 * catalogHistoryManager must be set before rendering any page that has items with previous or next
 * actions, and setMetrics before rendering video items.
 */
public class CatalogPageRenderer {

	/**
	 * Pixel threshold on an image's original width or height that selects the tiled large-image
	 * view, also passed to that view as its tile size. A 2000x800 image is over it and is tiled; a
	 * 1024x1024 image is not, because the test is a strict greater-than.
	 */
	private static final int TILE_SIZE_LAZY_LOAD = 1024;

	private CatalogViewerActivity catalogViewerActivity;
	private InteractiveCatalog interactiveCatalog;
	private CatalogPage catalogPage;
	private boolean renderHorizontal;
	private Size screenMetrics;
	private Rectangle cropFrame;
	private ViewGroup containerView;
	private RelativeLayout rootContainerView;

	/**
	 * Views of items marked persistent, kept across page changes; an item whose view tag equals it
	 * is skipped when layers are rendered again.
	 */
	private List<View> persistentViews;
	/**
	 * Every IDisposableView added through addViewToContainer, released by
	 * freeResourcesInPageChange or freeResourcesInCatalogClose.
	 */
	private List<IDisposableView> disposableViews;
	/**
	 * Every variable listener created during rendering, both conditional-property listeners and
	 * dynamic text fields, so unregisterVariables can detach them from IOManager.
	 */
	private ArrayList<IOVariableListener> pageItemListeners = new ArrayList<IOVariableListener>();
	private IPageItemActionListener pageItemActionListener;
	/**
	 * Replaced each time showLoadingView runs; download progress callbacks write to whichever bar
	 * is current.
	 */
	private ProgressBar onDemandProgressView;

	/**
	 * Created without a looper argument, so it posts to the thread that constructs the renderer;
	 * download callbacks use it to touch views on that thread.
	 */
	private Handler handler = new Handler();

	private CatalogHistoryManager catalogHistoryManager;

	/**
	 * The view lists are the caller's own objects, stored by reference, so everything this
	 * renderer adds to or removes from them is visible to the caller.
	 */
	public CatalogPageRenderer(CatalogViewerActivity catalogViewerActivity, ViewGroup containerView, RelativeLayout rootContainerView, InteractiveCatalog interactiveCatalog, Rectangle cropFrame, List<View> persistentViews, List<IDisposableView> disposableViews, IPageItemActionListener pageItemActionListener) {
		super();
		this.interactiveCatalog = interactiveCatalog;
		this.containerView = containerView;
		this.rootContainerView = rootContainerView;
		this.catalogViewerActivity = catalogViewerActivity;
		this.cropFrame = cropFrame;
		this.pageItemActionListener = pageItemActionListener;

		this.persistentViews = persistentViews;
		this.disposableViews = disposableViews;

	}

	/**
	 * Stores the page first so getCatalogPage returns it even while its resources are still
	 * downloading.
	 */
	public void renderPageInView(CatalogPage catalogPage) {
		this.catalogPage = catalogPage;


		// Only a library set to download on demand and a page still missing resources takes the
		// download path; every other page renders synchronously in the else branch.
		if (catalogPage.getCatalog().getLibraryCatalog().isDownloadCatalogResourcesOnDemand() && !catalogPage.hasAllResources()) {
			// Final copy of the page so the anonymous listener callbacks below can reach it after
			// this method has returned.
			final CatalogPage tmpCatalogPage = catalogPage;
			final CatalogPageRendererOnDemandHelper pageRendererOnDemandHelper = new CatalogPageRendererOnDemandHelper();
			pageRendererOnDemandHelper.setRenderer(this);
			pageRendererOnDemandHelper.setListener(new ICatalogPageRendererOnDemandHelperListener() {

				@Override
				public void progressChanged(final long downloadSize, final long totalSize) {

					// Progress arrives from the download helper and is posted to the handler's
					// thread before the bar is changed.
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Percentage of bytes received, rounded: 250 of 1000 bytes gives 0.25
							// times 100, so the bar shows 25.
							onDemandProgressView.setProgress(Math.round(100*((float)downloadSize/totalSize)));
						}
					});
				}

				@Override
				public void finishDownloadingResources() {
					// The loading bar is removed before rendering so the page views are not laid
					// out behind it.
					handler.post(new Runnable() {

						@Override
						public void run() {
							hideLoadingView();
							doRenderPageInView(tmpCatalogPage);
						}
					});

				}

				// On failure the bar is removed and only a short toast is shown; the page is not
				// rendered, so its container keeps whatever it held.
				@Override
				public void errorDownloadingResources(String message) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideLoadingView();
							String errorFormat = I18nUtils.getTranslatedResource(R.string.TR_ERROR_DESCARGAR_PAGINA_PLACEHOLDER);
							// The translated format receives the page title as its single
							// argument.
							String customMessage = String.format(errorFormat, tmpCatalogPage.getTitle());
							Toast.makeText(catalogViewerActivity, customMessage, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			// The bar must exist before startDownload because progress callbacks write into
			// onDemandProgressView.
			showLoadingView();
			pageRendererOnDemandHelper.startDownload();


		} else{
			doRenderPageInView(catalogPage);
		}

	}

	public void showLoadingView() {
		// A horizontal, determinate progress bar restyled with the app's circular progress
		// drawable.
		onDemandProgressView = new ProgressBar(catalogViewerActivity, null, android.R.attr.progressBarStyleHorizontal);
		onDemandProgressView.setProgressDrawable(catalogViewerActivity.getResources().getDrawable(R.drawable.circular_progress_bar));
		onDemandProgressView.setIndeterminate(false);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Centered over the root container, so it sits above the page content.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		onDemandProgressView.setLayoutParams(params);
		rootContainerView.addView(onDemandProgressView);
		// Starts at zero; progress callbacks then advance it from 0 to 100.
		onDemandProgressView.setProgress(0);
	}

	public void hideLoadingView() {
		// Removes the bar most recently created by showLoadingView.
		rootContainerView.removeView(onDemandProgressView);
	}


	/**
	 * Renders the page synchronously, assuming its resources are available; renderPageInView calls
	 * it either directly or once the download finishes.
	 */
	public void doRenderPageInView(CatalogPage catalogPage) {

		// Builds the tracked screen name as "catalog/page": a catalog titled Atlas and a page
		// titled Intro give "Atlas/Intro".
		String pageCurrentOpenedFormat = "PUBLICATION_XXX_PAGE_YYY"
				.replace("PUBLICATION_XXX_", String.format("%s/", catalogPage.getCatalog().getTitle()))
				.replace("PAGE_YYY", catalogPage.getTitle())
				;
		COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackScreen(pageCurrentOpenedFormat,
				catalogPage != null ? catalogPage.getTitle(): null);

		this.catalogPage = catalogPage;
		// Stored landscape flag for the page in the current orientation, read again in the branch
		// below.
		renderHorizontal = COIUIUtils.isCurrentOrientationForCatalogPageLandscape(catalogViewerActivity, catalogPage);

		// The adaptable 2x1 magazine navigation type always uses the universal layers; other types
		// choose horizontal or vertical layers by the current orientation.
		if (interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.MAGAZINE_2x1_ADAPTABLE)) {
			doRenderPageItemLayers(catalogPage.getUniversalLayers(), catalogPage);
		}
		else if (COIUIUtils.isCurrentOrientationForCatalogPageLandscape(catalogViewerActivity, catalogPage)) {
			doRenderPageItemLayers(catalogPage.getHorizontalLayers(), catalogPage);
		} else {
			doRenderPageItemLayers(catalogPage.getVerticalLayers(), catalogPage);
		}


		// After the layers have registered their listeners, every variable of the page is passed
		// once to IOManager so its listeners run for this page; the loop is skipped when IOManager
		// holds no listeners at all.
		if (IOManager.getInstance().getVariableListeners().size() > 0) {
			List<Variable> allVariables = catalogPage.getAllVariables();
			for (Variable variable : allVariables) {
				IOManager.getInstance().invokeVariableListenersForCatalogPage(variable, catalogPage);
			}
		}


		// A page with no background color gets white, so a previous page's color does not remain.
		if (catalogPage.getBackgroundColor() == null) {
			rootContainerView.setBackgroundColor(Color.WHITE);
		} else {
			rootContainerView.setBackgroundColor(catalogPage.getBackgroundColor());
		}

		// Requests a redraw of the page container after all item views are in place.
		containerView.invalidate();
	}

	/**
	 * Layers and their items are added in list order, and later children of a ViewGroup draw above
	 * earlier ones, so list order decides stacking.
	 */
	private void doRenderPageItemLayers(ArrayList<CatalogPageLayer> layers, CatalogPage catalogPage) {
		for (CatalogPageLayer layer : layers) {
			for (BasePageItem pageItem : layer.getItems()) {
				// Clears the item's stored original view on every pass, including items that are
				// skipped below as persistent.
				pageItem.setOriginalView(null);
				// Items already kept as persistent views are not rendered again
				if (persistentViews.size() < 0 || !isPageItemInPersistentViews(pageItem)) {

					// Conditional properties are registered before the view exists; their
					// listeners receive the container, not the view.
					if (pageItem.getConditionalProperties().size() > 0) {
						for (ConditionalProperty conditionalProperty : pageItem.getConditionalProperties()) {
							registerConditionalProperty(pageItem, conditionalProperty, catalogPage, containerView);
						}
					}

					View view = renderPageItemInView(pageItem, containerView, catalogPage);

					// An item with a previous action is hidden on the first page; an item with
					// only a next action is hidden on the last page. An item with both is handled
					// by the previous rule alone.
					if (pageItem.hasPreviousOrNextViewActions()) {


						if (pageItem.hasPreviousViewActions()) {
							CatalogViewerUtils.changeVisibilityView(view, catalogHistoryManager.isFirstPage()?View.INVISIBLE:View.VISIBLE);
						}
						else {
							CatalogViewerUtils.changeVisibilityView(view, catalogHistoryManager.isLastPage()?View.INVISIBLE:View.VISIBLE);
						}
					}
				}

			}
		}

	}

	/**
	 * Linear scan matching each persistent view's tag, which processCommonParams sets to the page
	 * item, against the item by equals.
	 */
	private boolean isPageItemInPersistentViews(BasePageItem pageItem) {
		for (View tmpView : persistentViews) {
			if (tmpView.getTag().equals(pageItem)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Convenience overload that renders into this renderer's main page container.
	 */
	public View renderPageItem(BasePageItem basePageItem, CatalogPage catalogPage) {
		return renderPageItemInView(basePageItem, containerView, catalogPage);
	}

	/**
	 * The instanceof checks run in order and the first match wins, so an item that is an instance
	 * of several listed types always takes the earliest branch. An item matching no branch, or a
	 * widget that fails to load, returns null.
	 */
	public View renderPageItemInView(BasePageItem basePageItem, final ViewGroup currentContainerView, CatalogPage catalogPage) {

		// The frame is computed from the container it is rendered into, so the same item can get a
		// different frame in a different container.
		Rectangle frame = basePageItem.calculateLayoutForContainer(currentContainerView);

		View view = null;
		Rectangle finalRect = frame;


		// Touch-alpha views get a transparent background after being added, so only their own
		// drawing is visible.
		if (basePageItem instanceof PageTouchAlphaImageItem) {
			PageTouchAlphaImageItem pageTouchAlphaImageItem = (PageTouchAlphaImageItem) basePageItem;
			TouchAlphaItemView touchAlphaImageView = new TouchAlphaItemView(catalogViewerActivity, pageTouchAlphaImageItem);

			processCommonParams(pageTouchAlphaImageItem, touchAlphaImageView, finalRect);
			addViewToContainer(touchAlphaImageView, currentContainerView);
			touchAlphaImageView.setBackgroundColor(Color.TRANSPARENT);
			view = touchAlphaImageView;
		}
		else if (basePageItem instanceof PageImageItem) {
			final PageImageItem pageImageItem = (PageImageItem) basePageItem;
			// Either original dimension above TILE_SIZE_LAZY_LOAD selects the tiled view, which
			// also receives the frame and tile size.
			if (pageImageItem.getImageContainer().getOriginalImageWidth() > TILE_SIZE_LAZY_LOAD
					|| pageImageItem.getImageContainer().getOriginalImageHeight() > TILE_SIZE_LAZY_LOAD ) {
				PageLargeImageItemView pageLargeImageItemView = new PageLargeImageItemView(catalogViewerActivity, interactiveCatalog, pageImageItem, finalRect, TILE_SIZE_LAZY_LOAD);
				processCommonParams(pageImageItem, pageLargeImageItemView, finalRect);

				addViewToContainer(pageLargeImageItemView, currentContainerView);
				view = pageLargeImageItemView;

			}
			else {
				PageImageItemView pageImageItemView = new PageImageItemView(catalogViewerActivity, interactiveCatalog, pageImageItem, finalRect);
				processCommonParams(pageImageItem, pageImageItemView, finalRect);
				addViewToContainer(pageImageItemView, currentContainerView);

				view = pageImageItemView;

			}

		}
		else if (basePageItem instanceof PagePanoramaImageItem) {
			final PagePanoramaImageItem pagePanoramaImageItem = (PagePanoramaImageItem) basePageItem;
			// Scroll bars are turned off and the item's image is wrapped in a BitmapDrawable to
			// build the horizontal panorama.
			PanoramaHorizontalScroll panoramaHorizontalScroll = new PanoramaHorizontalScroll(catalogViewerActivity, pagePanoramaImageItem);
			panoramaHorizontalScroll.setVerticalScrollBarEnabled(false);
			panoramaHorizontalScroll.setHorizontalScrollBarEnabled(false);
			BitmapDrawable backgroundDrawable = new BitmapDrawable(pagePanoramaImageItem.getImageContainer().getImage());
			panoramaHorizontalScroll.buildWithImage(backgroundDrawable);
			processCommonParams(pagePanoramaImageItem, panoramaHorizontalScroll, finalRect);
			addViewToContainer(panoramaHorizontalScroll, currentContainerView);
			view = panoramaHorizontalScroll;
		}
		else if (basePageItem instanceof PagePanoramaItem) {
			final PagePanoramaItem pagePanoramaItem = (PagePanoramaItem) basePageItem;
			Panorama360ItemView panorama360ItemView = new Panorama360ItemView(catalogViewerActivity, pagePanoramaItem);
			processCommonParams(pagePanoramaItem, panorama360ItemView, finalRect);
			addViewToContainer(panorama360ItemView, currentContainerView);
			view = panorama360ItemView;
		}
		else if (basePageItem instanceof PageAnimatedImageItem) {
			final PageAnimatedImageItem pageAnimatedImageItem = (PageAnimatedImageItem) basePageItem;

			LazyAnimatedImageItemView pageAnimatedImageItemView = new LazyAnimatedImageItemView(catalogViewerActivity, pageAnimatedImageItem);
			processCommonParams(pageAnimatedImageItem, pageAnimatedImageItemView, finalRect);
			addViewToContainer(pageAnimatedImageItemView, currentContainerView);
			view = pageAnimatedImageItemView;

		}
		else if (basePageItem instanceof PageGalleryImageItem) {
			final PageGalleryImageItem pageGalleryImageItem = (PageGalleryImageItem) basePageItem;
			GalleryImageItemView galleryImageItemView = new GalleryImageItemView(catalogViewerActivity, pageGalleryImageItem);
			processCommonParams(pageGalleryImageItem, galleryImageItemView, finalRect);
			addViewToContainer(galleryImageItemView, currentContainerView);
			// Taps are ignored; each touch is passed to the container through its non-propagating
			// handler when the container is a ZoomablePageAbsoluteLayout.
			galleryImageItemView.setTapListener(new ICOIButtonOnTapListener() {
				@Override
				public void buttonTapped() {
				}

				@Override
				public void onTouch(View view, MotionEvent event) {
					if (currentContainerView instanceof ZoomablePageAbsoluteLayout) {
						((ZoomablePageAbsoluteLayout)currentContainerView).onTouchEventWithoutPropagation(event);
					}
				}
			});

			view = galleryImageItemView;

		}
		else if (basePageItem instanceof PageTouchImageSequenceItem) {
			final PageTouchImageSequenceItem pageTouchImageSequenceItem = (PageTouchImageSequenceItem) basePageItem;
			// This view also takes the frame width at construction.
			TouchImageSequenceItemView touchImageSequenceItemView = new TouchImageSequenceItemView(catalogViewerActivity, pageTouchImageSequenceItem, finalRect.getWidth());
			processCommonParams(pageTouchImageSequenceItem, touchImageSequenceItemView, finalRect);
			addViewToContainer(touchImageSequenceItemView, currentContainerView);
			view = touchImageSequenceItemView;
		} else if (basePageItem instanceof PageCameraAlphaImageItem) {
			final PageCameraAlphaImageItem pageCameraAlphaImageItem = (PageCameraAlphaImageItem) basePageItem;

			// Receives the root container in addition to being added to the page container.
			PageCameraAlphaImageItemView pageCameraAlphaImageItemView = new PageCameraAlphaImageItemView(catalogViewerActivity, pageCameraAlphaImageItem, rootContainerView);

			pageCameraAlphaImageItemView.setBackgroundColor(Color.TRANSPARENT);

			// Keeps the frame origin but scales width and height by the current static zoom,
			// truncating to int: a 200x100 frame at zoom 1.5 becomes 300x150.
			Rectangle zoomedRect = new Rectangle(
					Integer.valueOf(finalRect.getX()),
					Integer.valueOf(finalRect.getY()),
					Integer.valueOf((int)(finalRect.getWidth() * ZoomablePageAbsoluteLayout.getCurrentZoom())),
					Integer.valueOf((int)(finalRect.getHeight() * ZoomablePageAbsoluteLayout.getCurrentZoom()))
					);
			processCommonParams(pageCameraAlphaImageItem, pageCameraAlphaImageItemView, zoomedRect);
			addViewToContainer(pageCameraAlphaImageItemView, currentContainerView);
			view = pageCameraAlphaImageItemView;

		}
		else if (basePageItem instanceof PageBrowserItem) {
			final PageBrowserItem pageBrowserItem = (PageBrowserItem) basePageItem;


			// Width before the item's scale is applied, rounded: a width value of 600 at scale 2.0
			// gives 300.
			Integer pageBrowserOriginalWidth = Math.round(pageBrowserItem.getWidth().getValue() / pageBrowserItem.getScale());
			PageBrowserItemView pageBrowserItemView = new PageBrowserItemView(catalogViewerActivity,
					pageBrowserItem.getUrl(),
					pageBrowserOriginalWidth,
					pageBrowserItem.isAutoAdaptSize(),
					pageBrowserItem.allowZoom());

			// Links followed inside the browser view go to the page item action listener along
			// with the view.
			pageBrowserItemView.setLinkListener(new IPageBrowserItemViewLinkListener() {

				@Override
				public void processActionsForButton(PageBrowserItemView pageBrowserItemView,
						String urlString) {
					pageItemActionListener.processActionsForButton(pageBrowserItemView, urlString);
				}
			});

			processCommonParams(pageBrowserItem, pageBrowserItemView, finalRect);
			addViewToContainer(pageBrowserItemView, currentContainerView);
			view = pageBrowserItemView;

		}
		else if (basePageItem instanceof PageWebZipItem) {
			final PageWebZipItem pageWebZipItem = (PageWebZipItem) basePageItem;

			// Called before isAutoAdaptSize is read below, so the auto-adapt flag reflects the
			// index file.
			pageWebZipItem.setAutoAdaptWithIndexFile();

			// Same unscaled-width calculation as the browser item; the view loads the zip's HTML
			// index file instead of a URL.
			Integer pageBrowserOriginalWidth = Math.round(pageWebZipItem.getWidth().getValue() / pageWebZipItem.getScale());
			PageBrowserItemView pageWebZipItemView = new PageBrowserItemView(catalogViewerActivity,
					pageWebZipItem.getHtmlIndexFile(),
					pageBrowserOriginalWidth,
					pageWebZipItem.isAutoAdaptSize(),
					pageWebZipItem.allowZoom(),
					pageWebZipItem.isEnableTransparency());

			pageWebZipItemView.setLinkListener(new IPageBrowserItemViewLinkListener() {

				@Override
				public void processActionsForButton(PageBrowserItemView pageBrowserItemView,
						String urlString) {

					pageItemActionListener.processActionsForButton(pageBrowserItemView, urlString);
				}
			});
			processCommonParams(pageWebZipItem, pageWebZipItemView, finalRect);
			addViewToContainer(pageWebZipItemView, currentContainerView);
			view = pageWebZipItemView;

		}
		else if (basePageItem instanceof PageScrollImageItem) {
			final PageScrollImageItem pageScrollImageItem = (PageScrollImageItem) basePageItem;
			PageScrollImageItemView pageScrollImageItemView = new PageScrollImageItemView(catalogViewerActivity, pageScrollImageItem, finalRect);
			processCommonParams(pageScrollImageItem, pageScrollImageItemView, finalRect);
			addViewToContainer(pageScrollImageItemView, currentContainerView);
			// Like the gallery view, taps do nothing and touches are passed to a zoomable
			// container.
			pageScrollImageItemView.setTapListener(new ICOIButtonOnTapListener() {
				@Override
				public void buttonTapped() {
				}

				@Override
				public void onTouch(View view, MotionEvent event) {
					if (currentContainerView instanceof ZoomablePageAbsoluteLayout) {
						((ZoomablePageAbsoluteLayout)currentContainerView).onTouchEventWithoutPropagation(event);
					}
				}
			});
			view = pageScrollImageItemView;
		}
		else if (basePageItem instanceof PageImageButtonItem) {
			// Only an image button with actions becomes a tappable button view; without actions it
			// is drawn as a plain image view with no tap listener.
			if (basePageItem.hasActions()) {
				final PageImageButtonItem pageImageButtonItem = (PageImageButtonItem) basePageItem;
				final PageImageButtonItemView pageImageButtonItemView = new PageImageButtonItemView(catalogViewerActivity, interactiveCatalog, pageImageButtonItem, finalRect);
				processCommonParams(pageImageButtonItem, pageImageButtonItemView, finalRect);
				pageImageButtonItemView.setTapListener(new ICOIButtonOnTapListener() {

					@Override
					public void buttonTapped() {

						// Checks the actions again when tapped before notifying the action
						// listener.
						if (pageImageButtonItem.hasActions()) {
							pageItemActionListener.imageButtonClicked(pageImageButtonItemView);
						}
					}

					@Override
					public void onTouch(View view, MotionEvent event) {
						if (currentContainerView instanceof ZoomablePageAbsoluteLayout) {
							((ZoomablePageAbsoluteLayout)currentContainerView).onTouchEventWithoutPropagation(event);
						}
					}
				});


				addViewToContainer(pageImageButtonItemView, currentContainerView);
				view = pageImageButtonItemView;
			}
			else {
				final PageImageButtonItem pageImageButtonItem = (PageImageButtonItem) basePageItem;
				PageImageItemView pageImageButtonItemView = new PageImageItemView(catalogViewerActivity, interactiveCatalog, pageImageButtonItem, finalRect);
				processCommonParams(pageImageButtonItem, pageImageButtonItemView, finalRect);

				addViewToContainer(pageImageButtonItemView, currentContainerView);

				view = pageImageButtonItemView;
			}

		}
		else if (basePageItem instanceof PageButtonItem) {

			final PageButtonItem pageButtonItem = (PageButtonItem) basePageItem;

			// A transparent single-tap button, so the item is an invisible touch area over the
			// page drawing.
			final COISingleTapButton button = new COISingleTapButton(catalogViewerActivity);
			button.setBackgroundColor(Color.TRANSPARENT);
			processCommonParams(pageButtonItem, button, finalRect);

			button.setTapListener(new ICOIButtonOnTapListener() {

				@Override
				public void buttonTapped() {
					// Taps report to the action listener only when the item has actions; touches
					// still go to a zoomable container.
					if (pageButtonItem.hasActions()) {
						pageItemActionListener.imageButtonClicked(button);
					}
				}

				@Override
				public void onTouch(View view, MotionEvent event) {
					if (currentContainerView instanceof ZoomablePageAbsoluteLayout) {
						((ZoomablePageAbsoluteLayout)currentContainerView).onTouchEventWithoutPropagation(event);
					}
				}
			});
			addViewToContainer(button, currentContainerView);
			view = button;
		}
		else if (basePageItem instanceof PageVideoItem) {


			final PageVideoItem pageVideoItem = (PageVideoItem) basePageItem;
			// Receives screenMetrics, which stays null unless setMetrics was called, plus the page
			// and root containers.
			VideoContainerView videoContainerView = new VideoContainerView(catalogViewerActivity, pageVideoItem, screenMetrics, currentContainerView, rootContainerView, catalogViewerActivity);
			processCommonParams(pageVideoItem, videoContainerView, finalRect);
			addViewToContainer(videoContainerView, currentContainerView);

			view = videoContainerView;

		}
		else if (basePageItem instanceof PageAudioItem) {
			final PageAudioItem pageAudioButtonItem = (PageAudioItem) basePageItem;

			AudioContainerView pageAudioContainerView = new AudioContainerView(catalogViewerActivity, pageAudioButtonItem);
			processCommonParams(pageAudioButtonItem, pageAudioContainerView, finalRect);
			addViewToContainer(pageAudioContainerView, currentContainerView);

			view = pageAudioContainerView;
		}
		else if (basePageItem instanceof PageCompositionTilesItem) {
			final PageCompositionTilesItem pageCompositionTilesItem = (PageCompositionTilesItem) basePageItem;
			CompositionTilesView compositionTilesView = new CompositionTilesView(catalogViewerActivity, pageCompositionTilesItem, finalRect);

			processCommonParams(pageCompositionTilesItem, compositionTilesView, finalRect);
			addViewToContainer(compositionTilesView, currentContainerView);

			view = compositionTilesView;
		}
		else if (basePageItem instanceof PageMultiStateObjectItem) {
			final PageMultiStateObjectItem pageMultiStateObjectItem = (PageMultiStateObjectItem) basePageItem;
			// This view receives the renderer itself and the current page.
			MultiStateObjectItemView compositionTilesView = new MultiStateObjectItemView(catalogViewerActivity, pageMultiStateObjectItem, finalRect, this, catalogPage);

			processCommonParams(pageMultiStateObjectItem, compositionTilesView, finalRect);
			addViewToContainer(compositionTilesView, currentContainerView);

			view = compositionTilesView;
		}
		else if (basePageItem instanceof PageDynamicTextFieldItem) {
			final PageDynamicTextFieldItem pageDynamicTextFieldItem = (PageDynamicTextFieldItem) basePageItem;

			// The text field view is itself a variable listener, so it is kept for
			// unregisterVariables.
			final PageDynamicTextFieldView pageDynamicTextFieldView = new PageDynamicTextFieldView(catalogViewerActivity, pageDynamicTextFieldItem);
			// guardarlo como listener de variable que se modifica
			pageItemListeners.add(pageDynamicTextFieldView);

			processCommonParams(pageDynamicTextFieldItem, pageDynamicTextFieldView, finalRect);
			addViewToContainer(pageDynamicTextFieldView, currentContainerView);

			view = pageDynamicTextFieldView;
		}
		else if (basePageItem instanceof PageWidgetItem) {
			final PageWidgetItem pageWidgetItem = (PageWidgetItem) basePageItem;
			try {
				// The widget class is looked up by name, so a widget named "Clock" loads
				// com.zenmeren.cointeractiveviewer.plugins.widget.ClockWidget. It needs a
				// public no-argument constructor. Any failure is only logged, view stays null, and
				// the item is neither persisted nor wrapped, and null is returned.
				COInteractivePageWidget widget = (COInteractivePageWidget) Class.forName(String.format("com.zenmeren.cointeractiveviewer.plugins.widget.%sWidget", pageWidgetItem.getWidgetName())).newInstance();
				widget.setZoom(pageWidgetItem.getZoom());
				widget.setContext(catalogViewerActivity);
				widget.setPageItem(basePageItem);

				View widgetView = widget.createView(catalogViewerActivity.getLayoutInflater(), currentContainerView, null);
				processCommonParams(pageWidgetItem, widgetView, finalRect);
				addViewToContainer(widgetView, currentContainerView);
				view = widgetView;

			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
		else if (basePageItem instanceof PageAdMobBannerItem) {
			final PageAdMobBannerItem pageAdMobBannerItem = (PageAdMobBannerItem) basePageItem;

			// The ad view is built from the page, item and frame, added to the container, and only
			// then asked to load its ad.
			AdView mAdView = AdMobBannerViewBuilder.buildAdViewForAdMobBannerItem(catalogPage, pageAdMobBannerItem, finalRect, catalogViewerActivity);

			processCommonParams(pageAdMobBannerItem, mAdView, finalRect);
			addViewToContainer(mAdView, currentContainerView);

			AdMobBannerViewBuilder.loadAdInAdView(catalogViewerActivity, mAdView, pageAdMobBannerItem);

			view = mAdView;
		}
		else if (basePageItem instanceof PageSlidePuzzleItem) {
			final PageSlidePuzzleItem pageSlidePuzzleItem = (PageSlidePuzzleItem) basePageItem;

			// configure runs after the view has its layout params and is in the container.
			final PageSlidePuzzleItemView pageSlidePuzzleItemView = new PageSlidePuzzleItemView(catalogViewerActivity, finalRect, pageSlidePuzzleItem);
			processCommonParams(pageSlidePuzzleItem, pageSlidePuzzleItemView, finalRect);

			addViewToContainer(pageSlidePuzzleItemView, currentContainerView);
			pageSlidePuzzleItemView.setBackgroundColor(Color.TRANSPARENT);
			pageSlidePuzzleItemView.configure();

			// Solving the puzzle runs all of the item's actions, and only when it has some.
			pageSlidePuzzleItemView.setPuzzleListener(new PageSlidePuzzleItemView.IPageSlidePuzzleItemViewListener() {

				@Override
				public void puzzleFinished() {
					if (pageSlidePuzzleItem.hasActions()) {
						pageItemActionListener.processAllActions(pageSlidePuzzleItem, pageSlidePuzzleItemView);
					}
				}
			});

			view = pageSlidePuzzleItemView;
		}
		else if (basePageItem instanceof PageCanvasItem) {
			final PageCanvasItem reference = (PageCanvasItem) basePageItem;
			// The canvas is a fragment hosted in a LinearLayout whose id is the hash of the item
			// id; the fragment is attached to that id and tagged with the item name.
			final LinearLayout containerIdView  = new LinearLayout(catalogViewerActivity);
			containerIdView.setOrientation(LinearLayout.HORIZONTAL);
			containerIdView.setId(reference.getItemId().hashCode());

			final DrawingBookActivity drawingBookActivity = DrawingBookActivity.newInstance();
			drawingBookActivity.setPageCanvasItem(reference);
			// commit schedules the fragment transaction instead of running it immediately, so the
			// container is added below before the fragment attaches to it.
			catalogViewerActivity.getFragmentManager().beginTransaction()
					.add(containerIdView.getId(), drawingBookActivity, reference.getItemName()).commit();

			processCommonParams(reference, containerIdView, finalRect);
			addViewToContainer(containerIdView, currentContainerView);
			containerIdView.setBackgroundColor(Color.TRANSPARENT);


			view = containerIdView;
		}

		else {
			// Unknown item types are only logged; view stays null, so nothing is persisted or
			// wrapped.
			LogUtils.d("PageItem inesperado " + basePageItem);
		}


		// Persistent views are recorded in the caller's list so later renders skip their items and
		// page changes keep their resources.
		if (basePageItem.isPersistent() && view != null) {
			persistentViews.add(view);
		}


		// A draggable, non-clonable item is moved into a wrapper with the same frame and tag; the
		// wrapper takes the item's place in the container and is returned instead of the item's
		// view. The inner view stays registered for lazy loading and disposal.
		if (basePageItem.isDraggable() && view != null && !basePageItem.isClonable()) {
			DraggableContainerView draggableContainerView = new DraggableContainerView(catalogViewerActivity);
			processCommonParams(basePageItem, draggableContainerView, finalRect);
			addViewToContainer(draggableContainerView, currentContainerView);
			// The wrapper only gets the action listener when the item has actions.
			if (basePageItem.hasActions()) {
				draggableContainerView.setPageItemActionListener(pageItemActionListener);
			}


			currentContainerView.removeView(view);
			// Re-added with match-parent params so the item fills the wrapper instead of using its
			// absolute position.
			draggableContainerView.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			view = draggableContainerView;
		}


		return view;
	}

	/**
	 * Lazy views are registered only with a ZoomablePageAbsoluteLayout, together with each child
	 * of a composite lazy view; disposable views are tracked for every container type.
	 */
	private void addViewToContainer(View view, ViewGroup containerView) {
		if (containerView instanceof ZoomablePageAbsoluteLayout) {
			if (view instanceof ILazyView) {
				ILazyView lazyChildView = (ILazyView) view;
				ZoomablePageAbsoluteLayout root = (ZoomablePageAbsoluteLayout)containerView;
				root.addLazyView(lazyChildView);

				if (lazyChildView instanceof ICompositeLazyView) {
					ICompositeLazyView compositeLazyView = (ICompositeLazyView) lazyChildView;
					for (ILazyView tmpLazyView : compositeLazyView.getChildrenLazyViews()) {
						root.addLazyView(tmpLazyView);
					}
				}
			}
		}

		if (view instanceof IDisposableView) {
			IDisposableView disposableView = (IDisposableView) view;
			disposableViews.add(disposableView);
		}

		// Layout params must already be set by processCommonParams before a view reaches this
		// point.
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();

		containerView.addView(view);
	}


	/**
	 * With persistent views present, only non-persistent disposables are freed; without them,
	 * every disposable is freed and the list cleared. Variable listeners are unregistered in both
	 * cases.
	 */
	public void freeResourcesInPageChange() {

		if (persistentViews.size() > 0) {
			// Walks backwards so removing index i does not shift the entries still to be visited.
			int size = disposableViews.size();
			for (int i=size-1;i>=0;i--) {
				IDisposableView tmpDisposableView = disposableViews.get(i);
				// contains compares by equals, so a disposable view is kept only when it is itself
				// a recorded persistent view; a wrapped draggable's inner view is the one
				// recorded.
				if (!persistentViews.contains(tmpDisposableView)) {
					tmpDisposableView.freeResources();
					disposableViews.remove(i);
				}
			}



		}
		else {


			for (IDisposableView disposableView : disposableViews) {
				disposableView.freeResources();
			}
			disposableViews.clear();

		}

		unregisterVariables();
	}



	/**
	 * On close every disposable view is freed, persistent ones included, then listeners are
	 * unregistered.
	 */
	public void freeResourcesInCatalogClose() {

		for (IDisposableView disposableView : disposableViews) {
			disposableView.freeResources();
		}
		disposableViews.clear();


		unregisterVariables();
	}

	/**
	 * Detaches each collected listener from the variable it reports.
	 */
	private void unregisterVariables() {
		for (IOVariableListener pageItemVariableListener : pageItemListeners) {
			IOManager.getInstance().unregisterListenerForVariable(pageItemVariableListener, pageItemVariableListener.getVariable());
		}
	}



	/**
	 * Applies the tag, absolute frame and visibility shared by every item view; a hidden item is
	 * GONE, so it takes no space and receives no touches.
	 */
	private void processCommonParams(BasePageItem basePageItem, View view, Rectangle layout) {

		view.setTag(basePageItem);
		view.setLayoutParams(buildLayoutParamsFromRectangle(layout));
		view.setVisibility(basePageItem.isHidden() ? View.GONE:View.VISIBLE);

		// Lazy views get the frame as their hit rectangle; children of a composite get their
		// relative rectangle offset by the parent origin, so a parent at (100, 50) with a child at
		// (10, 20, 30, 40) gives (110, 70, 30, 40).
		if (view instanceof ILazyView) {
			ILazyView lazyView = (ILazyView)view;

			lazyView.setHitRect(layout);
			if (lazyView instanceof ICompositeLazyView) {

				ICompositeLazyView compositeLazyView = (ICompositeLazyView)lazyView;
				for (ILazyView tmpLazy : compositeLazyView.getChildrenLazyViews()) {
					Rectangle rectChild = compositeLazyView.getRelativeRectangleForChild(tmpLazy);
					tmpLazy.setHitRect(new Rectangle(
							Integer.valueOf(layout.getX() + rectChild.getX()),
							Integer.valueOf(layout.getY() + rectChild.getY()),
							rectChild.getWidth(),
							rectChild.getHeight()
							));
				}
			}
		}
	}

	/**
	 * AbsoluteLayout params take width, height, x and y in that order, mapped straight from the
	 * rectangle.
	 */
	private LayoutParams buildLayoutParamsFromRectangle(Rectangle rectItem) {
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				rectItem.getWidth(), rectItem.getHeight(), rectItem.getX(), rectItem.getY());

		return layoutParams;
	}

	/**
	 * Creates one listener per variable that the property reads on this page, records it for
	 * unregistering and registers it with IOManager.
	 */
	private void registerConditionalProperty(BasePageItem basePageItem, ConditionalProperty conditionalProperty, CatalogPage catalogPage, ViewGroup containerView) {

		List<Variable> allVariables = conditionalProperty.getAllVariablesForCatalogPage(catalogPage);
		for (Variable variable : allVariables) {
			IOVariableListener pageItemVariableListener = new PageItemVariableListener(basePageItem, variable, conditionalProperty, catalogPage, containerView);
			pageItemListeners.add(pageItemVariableListener);
			IOManager.getInstance().registerListenerForVariable(pageItemVariableListener, variable);
		}

	}

	/**
	 * Screen size passed to video views; must be set before a page with video items is rendered.
	 */
	public void setMetrics(Size size) {
		this.screenMetrics = size;
	}

	public CatalogHistoryManager getCatalogHistoryManager() {
		return catalogHistoryManager;
	}

	/**
	 * Used while rendering to decide whether previous and next action items are visible.
	 */
	public void setCatalogHistoryManager(CatalogHistoryManager catalogHistoryManager) {
		this.catalogHistoryManager = catalogHistoryManager;
	}

	public CatalogPage getCatalogPage() {
		return catalogPage;
	}

	public InteractiveCatalog getInteractiveCatalog() {
		return interactiveCatalog;
	}



}
