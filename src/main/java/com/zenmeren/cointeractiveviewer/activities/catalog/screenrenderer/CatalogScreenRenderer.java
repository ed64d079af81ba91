/*
 * Lays out one page or a two-page spread of an interactive catalog inside a zoomable container
 * that holds two page sub-containers, left then right, each drawn by its own CatalogPageRenderer.
 * renderPage draws a single page in the left container and collapses the right one. renderPages
 * sizes the container to fit both pages and places the right page after the left. Both render
 * methods first clear non-persistent children, then call configureContainerView to set scale,
 * centring, scroll and zoom limits, then draw and restart lazy-view management. Persistent views
 * and one shared disposable list are passed to both page renderers and are released together on
 * catalog close.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.screenrenderer;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogHistoryManager;
import com.zenmeren.cointeractiveviewer.activities.catalog.CatalogViewerActivity;
import com.zenmeren.cointeractiveviewer.activities.catalog.ZoomableAbsoluteLayout;
import com.zenmeren.cointeractiveviewer.activities.catalog.ZoomablePageAbsoluteLayout;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.IDisposableView;
import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.IPageItemActionListener;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogNavigationType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogZoomMode;
import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;

import java.util.ArrayList;
import java.util.List;

public class CatalogScreenRenderer {
    private InteractiveCatalog interactiveCatalog;
    /**
     * Child views that survive page changes: the remove methods skip them, and on catalog close
     * the ones implementing IDisposableView are freed.
     */
    private List<View> persistentViews;
    private ZoomableAbsoluteLayout containerView;
    private CatalogPageRenderer leftRenderer;
    private CatalogPageRenderer rightRenderer;
    private ViewGroup leftContainerView;
    private ViewGroup rightContainerView;
    /**
     * A single list shared by both page renderers; every entry is freed in
     * freeResourcesInCatalogClose.
     */
    private ArrayList<IDisposableView> disposableViews;
    private CatalogViewerActivity catalogViewerActivity;
    private Rectangle cropFrame;
    private IPageItemActionListener pageItemActionListener;
    private boolean renderHorizontal;

    public CatalogScreenRenderer(CatalogViewerActivity catalogViewerActivity, ZoomableAbsoluteLayout containerView, RelativeLayout rootContainerView, InteractiveCatalog interactiveCatalog, Rectangle cropFrame, IPageItemActionListener pageItemActionListener, ArrayList<View> persistentViews) {
        this.interactiveCatalog = interactiveCatalog;
        this.containerView = containerView;
        this.catalogViewerActivity = catalogViewerActivity;
        this.cropFrame = cropFrame;
        this.pageItemActionListener = pageItemActionListener;
        this.persistentViews = persistentViews;
        this.disposableViews = new ArrayList<IDisposableView>();

        this.containerView.setBackgroundColor(Color.TRANSPARENT);
        // Clears whatever the container held, so it ends up with exactly the two page containers
        // added below.
        this.containerView.removeAllViews();

        // Vista donde se dibuja la página de la izquierda
        this.leftContainerView = new ZoomablePageAbsoluteLayout(catalogViewerActivity, this.containerView);
        // Zero-sized until a render call gives it the page's size.
        this.leftContainerView.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        this.leftContainerView.setBackgroundColor(Color.TRANSPARENT);
        this.containerView.addView(this.leftContainerView);

        // Vista donde se dibuja la página de la derecha
        this.rightContainerView = new ZoomablePageAbsoluteLayout(catalogViewerActivity, this.containerView);
        this.rightContainerView.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        this.rightContainerView.setBackgroundColor(Color.TRANSPARENT);
        this.containerView.addView(this.rightContainerView);

        // Motores de renderizado
        this.leftRenderer = new CatalogPageRenderer(catalogViewerActivity, this.leftContainerView, rootContainerView, interactiveCatalog,
                cropFrame, this.persistentViews, this.disposableViews, pageItemActionListener);
        this.rightRenderer = new CatalogPageRenderer(catalogViewerActivity, this.rightContainerView, rootContainerView, interactiveCatalog,
                cropFrame, this.persistentViews, this.disposableViews, pageItemActionListener);
    }

    /**
     * Always goes through the left renderer, whichever side the page is shown on.
     */
    public View renderPageItem(CatalogPage page, BasePageItem pageItem) {
        return leftRenderer.renderPageItem(pageItem, page);
    }

    /**
     * The container size depends on orientation and navigation type: for example, in landscape an
     * ONLY_HORIZONTAL or INDEPENDENT_ORIENTATIONS catalog uses the page's horizontal size, while
     * any other type, ONLY_VERTICAL included, falls back to the universal size.
     */
    public void renderPage(CatalogPage page, Size screenSize, CatalogHistoryManager catalogHistoryManager) {
        // Comprobamos el tipo de renderizado
        this.renderHorizontal = COIUIUtils.isCurrentOrientationForCatalogPageLandscape(catalogViewerActivity, page);

        // Borramos las vistas que no queremos que permanezcan para añadir luego las nuevas
        this.removeLeftAndRightViews();

        Size containerSize;
        if (this.renderHorizontal) {
            if(page.getCatalog().getNavigationType().equals(InteractiveCatalogNavigationType.ONLY_HORIZONTAL) ||
               page.getCatalog().getNavigationType().equals(InteractiveCatalogNavigationType.INDEPENDENT_ORIENTATIONS)){
                containerSize = page.getHorizontalSize();
            }else{
                containerSize = page.getUniversalSize();
            }
        } else {
            if(page.getCatalog().getNavigationType().equals(InteractiveCatalogNavigationType.ONLY_VERTICAL) ||
                    page.getCatalog().getNavigationType().equals(InteractiveCatalogNavigationType.INDEPENDENT_ORIENTATIONS)){
                containerSize = page.getVerticalSize();
            }else{
                containerSize = page.getUniversalSize();
            }
        }

        this.containerView.setMetrics(screenSize);
        // Only the left renderer gets the metrics, since the right container is collapsed below.
        this.leftRenderer.setMetrics(screenSize);

        // Configuramos la vista contenedora
        this.configureContainerView(screenSize, containerSize, this.renderHorizontal);

        // Tamaño página izda
        this.leftContainerView.setLayoutParams(new AbsoluteLayout.LayoutParams(containerSize.getWidth(), containerSize.getHeight(), 0, 0));
        this.leftContainerView.layout(0, 0, containerSize.getWidth(), containerSize.getHeight());
        // Collapses the right container so a leftover spread page does not show.
        this.rightContainerView.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));

        // Renderizamos a la izquierda
        this.leftRenderer.setCatalogHistoryManager(catalogHistoryManager);
        this.leftRenderer.renderPageInView(page);

        this.containerView.invalidate();
        // Lazy-view management was stopped in configureContainerView and restarts only after the
        // page is drawn.
        this.containerView.startManageLazyViews();
        this.containerView.refreshViewLayout();
    }

    /**
     * Worked example, screen 1080x1920 and catalog 768x1024: scaleWidth 1.40625 is below
     * scaleHeight 1.875; without fill mode the page fits the width, translateX 0, scaled height
     * 1440 leaves no scroll and translateY (1920-1440)/2 = 240; in fill mode drawScale 1.875 gives
     * scaled width 1440, translateX -180 and translateY 0, cropping the sides equally.
     */
    private void configureContainerView(Size metrics, Size catalogSize, boolean fixToWith) {
        float initialZoom;
        Float initialTranslateX;
        Float initialTranslateY;
        boolean enableScroll = false;
        boolean flipOrientation = false;

        float scaleWidth = (float) metrics.getWidth() / (float) catalogSize.getWidth();
        float scaleHeight = (float) metrics.getHeight() / (float) catalogSize.getHeight();
        // The larger scale, used only for the zoom limits further down.
        float orientationScale = Math.max(scaleWidth, scaleHeight);
        // En horizontal con un catálogo magazine 2x1 adaptable no se aplica el modo relleno
        flipOrientation = fixToWith && this.interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.MAGAZINE_2x1_ADAPTABLE);

        float drawScale;
        if (scaleWidth < scaleHeight) {
            if (flipOrientation || !this.interactiveCatalog.isFillMode()) {
                drawScale = scaleWidth;
                initialTranslateX = (metrics.getWidth() - (float) catalogSize.getWidth() * drawScale) / 2f;
                // If the fitted page is taller than the screen, vertical scroll is enabled and the
                // page is pinned to the top instead of centred.
                enableScroll = ((float) catalogSize.getHeight() * drawScale > metrics.getHeight());

                if (enableScroll) {
                    initialTranslateY = 0f;
                } else {
                    initialTranslateY = (metrics.getHeight() - (float) catalogSize.getHeight() * drawScale) / 2f;
                }
            } else {
                // Fill mode: the larger scale makes the page cover the screen, and the negative
                // translation on the overflowing axis centres the crop.
                drawScale = scaleHeight;
                initialTranslateX = (metrics.getWidth() - (float) catalogSize.getWidth() * drawScale) / 2f;
                initialTranslateY = (metrics.getHeight() - (float) catalogSize.getHeight() * drawScale) / 2f;
            }
        } else {
            if (flipOrientation || !this.interactiveCatalog.isFillMode()) {
                drawScale = scaleHeight;
                initialTranslateX = (metrics.getWidth() - (float) catalogSize.getWidth() * drawScale) / 2f;
                enableScroll = ((float) catalogSize.getHeight() * drawScale > metrics.getHeight());

                if (enableScroll) {
                    initialTranslateY = 0f;
                } else {
                    initialTranslateY = (metrics.getHeight() - (float) catalogSize.getHeight() * drawScale) / 2f;
                }
            } else {
                drawScale = scaleWidth;
                initialTranslateX = (metrics.getWidth() - (float) catalogSize.getWidth() * drawScale) / 2f;
                initialTranslateY = (metrics.getHeight() - (float) catalogSize.getHeight() * drawScale) / 2f;
            }
        }

        // Lazy views are reset and their management stopped before the draw matrix changes; the
        // render methods restart it once the pages are drawn.
        this.containerView.resetLazyViews();
        this.containerView.stopManageLazyViews();
        this.containerView.resetDrawMatrix();
        this.containerView.setDefaultDrawMatrixScale(drawScale);
        this.containerView.setDefaultDrawMatrixTranslation(initialTranslateX, initialTranslateY);

        // Above a 2x scale, the view starts zoomed to orientationScale with a maximum of twice
        // that, focused at the catalog's horizontal centre and top; otherwise it starts at 1 with
        // a maximum of five times orientationScale (9.375 in the example above).
        if (orientationScale > 2f) {
            this.containerView.setMaxZoom(orientationScale * 2f);
            this.containerView.setInitialZoom(orientationScale);
            this.containerView.zoomTo(orientationScale, catalogSize.getWidth() / 2, 0);
        } else {
            this.containerView.setMaxZoom(orientationScale * 5f);
            this.containerView.setInitialZoom(1f);
            this.containerView.zoomTo(1f, 0, 0);
        }

        // Double-tap zoom is off only when the zoom mode is NONE.
        this.containerView.setDoubleTouchZoomEnabled(!InteractiveCatalogZoomMode.NONE.equals(this.interactiveCatalog.getZoomMode()));

        this.containerView.setDrawingCacheEnabled(false);
        // Elemento lógico bounds (Canvas dimensions)
        this.containerView.setAvailableBounds(new Rectangle(0, 0, catalogSize.getWidth(), catalogSize.getHeight()));
        this.containerView.setLayoutParams(new RelativeLayout.LayoutParams(catalogSize.getWidth(), catalogSize.getHeight()));
        this.containerView.setEnableScroll(enableScroll);
        this.containerView.setFitModeEnabled(this.interactiveCatalog.isFillMode());

    }

    /**
     * Always renders as landscape. Container size: with both pages, the summed widths and larger
     * height, e.g. 768x1024 and 800x1000 give 1568x1024; with one page, twice its width, e.g.
     * 768x1024 gives 1536x1024, leaving the empty half of the spread blank.
     */
    public void renderPages(CatalogPage leftPage, CatalogPage rightPage, Size metrics, CatalogHistoryManager catalogHistoryManager) {
        // Borramos las vistas que no queremos que permanezcan para añadir
        // luego las nuevas de derecha y de izquierda
        this.renderHorizontal = true;
        this.removeLeftAndRightViews();

        Size containerSize;

        if (leftPage != null) {
            if (rightPage != null) {
                containerSize = new Size(leftPage.getUniversalSize().getWidth() + rightPage.getUniversalSize().getWidth(),
                        Math.max(rightPage.getUniversalSize().getHeight(), leftPage.getUniversalSize().getHeight()));
            } else {
                containerSize = new Size(leftPage.getUniversalSize().getWidth() * 2, leftPage.getUniversalSize().getHeight());
            }
        } else if (rightPage != null) {
            containerSize = new Size(rightPage.getUniversalSize().getWidth() * 2, rightPage.getUniversalSize().getHeight());
        } else {
            containerSize = new Size(0, 0);
        }

        this.containerView.setMetrics(metrics);
        // Both renderers get the metrics here, unlike renderPage, because both sides may be drawn.
        this.leftRenderer.setMetrics(metrics);
        this.rightRenderer.setMetrics(metrics);

        // Configuramos la vista contenedora
        this.configureContainerView(metrics, containerSize, this.renderHorizontal);

        // Tamaños página izda. y dcha.
        if (leftPage != null) {
            this.leftContainerView.setLayoutParams(new AbsoluteLayout.LayoutParams(leftPage.getUniversalSize().getWidth(), leftPage.getUniversalSize().getHeight(), 0, 0));
            this.leftContainerView.layout(0, 0, leftPage.getUniversalSize().getWidth(), leftPage.getUniversalSize().getHeight());
        } else {
            this.leftContainerView.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        }

        // The right page starts at the left page's width, or, with no left page, at its own width,
        // which places it in the right half of the double-width container.
        if (rightPage != null) {
            this.rightContainerView.layout(0, 0, rightPage.getUniversalSize().getWidth(), rightPage.getUniversalSize().getHeight());
            if (leftPage != null) {
                this.rightContainerView.setLayoutParams(new AbsoluteLayout.LayoutParams(rightPage.getUniversalSize().getWidth(), rightPage.getUniversalSize().getHeight(), leftPage.getUniversalSize().getWidth(), 0));
            } else {
                this.rightContainerView.setLayoutParams(new AbsoluteLayout.LayoutParams(rightPage.getUniversalSize().getWidth(), rightPage.getUniversalSize().getHeight(), rightPage.getUniversalSize().getWidth(), 0));
            }
        } else {
            this.rightContainerView.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        }

        // Renderizamos a la izquierda
        if (leftPage != null) {
            // Each side is drawn only when its page exists; a missing side keeps the zero-size
            // layout set above.
            this.leftRenderer.setCatalogHistoryManager(catalogHistoryManager);
            this.leftRenderer.renderPageInView(leftPage);
        }

        // Renderizamos a la derecha
        if (rightPage != null) {
            this.rightRenderer.setCatalogHistoryManager(catalogHistoryManager);
            this.rightRenderer.renderPageInView(rightPage);
        }

        this.containerView.invalidate();
        this.containerView.startManageLazyViews();
        this.containerView.refreshViewLayout();
    }

    /**
     * Null checks on each renderer before delegating.
     */
    public void freeResourcesInPageChange() {
        // Freeing resources left or right
        if (this.leftRenderer != null) {
            this.leftRenderer.freeResourcesInPageChange();
        }

        if (this.rightRenderer != null) {
            this.rightRenderer.freeResourcesInPageChange();
        }
    }

    /**
     * The renderers are freed first, then the shared disposable views, then any persistent views
     * that are disposable.
     */
    public void freeResourcesInCatalogClose() {
        if (this.leftRenderer != null) {
            this.leftRenderer.freeResourcesInCatalogClose();
        }

        if (this.rightRenderer != null) {
            this.rightRenderer.freeResourcesInCatalogClose();
        }

        for (IDisposableView disposableView : disposableViews) {
            disposableView.freeResources();
        }

        // Liberamos también las vistas persistentes que son disposables
        for (View persistentView : persistentViews) {
            if (persistentView instanceof IDisposableView) {
                ((IDisposableView) persistentView).freeResources();
            }
        }
    }

    /**
     * With no persistent views, every child is dropped at once. Otherwise children are visited
     * from last to first, so removing one does not shift the indices still to be visited.
     */
    public void removeLeftViews() {
        if (this.persistentViews.size() == 0) {
            leftContainerView.removeAllViews();
        } else {
            int childCount = leftContainerView.getChildCount();
            for (int i = childCount - 1; i >= 0; i--) {
                View view = leftContainerView.getChildAt(i);
                if (!this.persistentViews.contains(view)) {
                    leftContainerView.removeView(view);
                }
            }
        }
    }

    /**
     * Same rule as removeLeftViews, applied to the left container and then the right one.
     */
    public void removeLeftAndRightViews() {
        if (this.persistentViews.size() == 0) {
            leftContainerView.removeAllViews();
            rightContainerView.removeAllViews();
        } else {
            int childCount = leftContainerView.getChildCount();
            for (int i = childCount - 1; i >= 0; i--) {
                View view = leftContainerView.getChildAt(i);
                if (!this.persistentViews.contains(view)) {
                    leftContainerView.removeView(view);
                }
            }

            childCount = rightContainerView.getChildCount();
            for (int i = childCount - 1; i >= 0; i--) {
                View view = rightContainerView.getChildAt(i);
                if (!this.persistentViews.contains(view)) {
                    rightContainerView.removeView(view);
                }
            }
        }
    }
}
