/*
 * Android UI helpers for the interactive viewer. They build state drawables for pressed, selected
 * and focused states from image containers, with resource fallbacks, and copy a view's drawing
 * cache into a standalone bitmap. They also decide whether a library or interactive catalog is
 * shown in landscape, find a view by the item id in its tag, and apply alpha to a color. The
 * orientation helpers share one rule: a fixed navigation setting forces the orientation, and
 * otherwise the context's current orientation decides. Every boolean variant ends in
 * isOrientationLandscape.
 */
package com.zenmeren.cointeractiveviewer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogIndexPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogNavigationType;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.pageitem.BasePageItem;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.Orientation;
import com.zenmeren.commons.utils.UIUtils;

/**
 * Clase helper con utilidades de interfaz de usuario solo necesarias en el visualizador interactivo
 *
 */
public class COIUIUtils {



	
	/**
	 * Crea un StateListDrawable con las imagenes normal y seleccionada de los parametros.
	 * Si el parametro no tiene uno de las dos imagenes asigna el drawable por defecto indicado.
	 * @param imageContainerNormal
	 * @param imageContainerSelected
	 * @return
	 */
	public static StateListDrawable createStateListDrawable(Context context, 
			ImageContainer imageContainerNormal,
			int defaultNormalDrawable,
			ImageContainer imageContainerSelected,
			int defaultSelectedDrawable)
	{

		
		// One drawable instance serves the pressed, selected and focused states. States are
		// matched in the order they are added, so the WILD_CARD normal image must stay last, or it
		// would match every state and hide the selected image.
		StateListDrawable stateListDrawableIndex = new StateListDrawable();
		Drawable selectDrawable;
		if (imageContainerSelected!=null){
			selectDrawable = new BitmapDrawable(context.getResources(), imageContainerSelected.getImage());
		} else {
			// Used when there is no selected container; defaultSelectedDrawable must be a valid
			// drawable resource id.
			selectDrawable = context.getResources().getDrawable(defaultSelectedDrawable);
		}
		stateListDrawableIndex.addState(new int[]{android.R.attr.state_pressed},selectDrawable);
        stateListDrawableIndex.addState(new int[]{android.R.attr.state_selected},selectDrawable);
        stateListDrawableIndex.addState(new int[]{android.R.attr.state_focused},selectDrawable);

        
        if (imageContainerNormal!=null){
        	stateListDrawableIndex.addState(StateSet.WILD_CARD, new BitmapDrawable(context.getResources(),imageContainerNormal.getImage()));
		} else {
			stateListDrawableIndex.addState(StateSet.WILD_CARD, context.getResources().getDrawable(defaultNormalDrawable));
		}
        
		return stateListDrawableIndex;
	}


    /**
     * Works like createStateListDrawable, but container bitmaps come from getImageWithSize with
     * the desired width and height. The fallback resource drawables are not resized.
     */
    public static StateListDrawable createStateListDrawableWithDesiredSize(Context context,
                                                                ImageContainer imageContainerNormal,
                                                                int defaultNormalDrawable,
                                                                ImageContainer imageContainerSelected,
                                                                int defaultSelectedDrawable,
                                                                Integer desiredWidth,
                                                                Integer desiredHeight)
    {


        StateListDrawable stateListDrawableIndex = new StateListDrawable();
        Drawable selectDrawable;
        if (imageContainerSelected!=null){
            selectDrawable = new BitmapDrawable(context.getResources(), imageContainerSelected.getImageWithSize(desiredWidth,desiredHeight));
        } else {
            selectDrawable = context.getResources().getDrawable(defaultSelectedDrawable);
        }
        stateListDrawableIndex.addState(new int[]{android.R.attr.state_pressed},selectDrawable);
        stateListDrawableIndex.addState(new int[]{android.R.attr.state_selected},selectDrawable);
        stateListDrawableIndex.addState(new int[]{android.R.attr.state_focused},selectDrawable);


        if (imageContainerNormal!=null){
            stateListDrawableIndex.addState(StateSet.WILD_CARD, new BitmapDrawable(context.getResources(),imageContainerNormal.getImageWithSize(desiredWidth,desiredHeight)));
        } else {
            stateListDrawableIndex.addState(StateSet.WILD_CARD, context.getResources().getDrawable(defaultNormalDrawable));
        }

        return stateListDrawableIndex;
    }


	/**
	 * Obtiene una imagen real (Bitmap) de una vista.
	 * @param v
	 * @return
	 */
	public static Bitmap getBitmapFromView(View v)
	{
            // Dropping focus and pressed state first makes the snapshot show the view in its
            // normal look rather than highlighted.
            v.clearFocus();
            v.setPressed(false);

            // The caching flag and background color are saved here so the success branch can
            // restore them after copying.
            final boolean willNotCache = v.willNotCacheDrawing();
            v.setWillNotCacheDrawing(false);
            final int color = v.getDrawingCacheBackgroundColor();
            // The cache is rebuilt with a transparent background. If a non-zero color was set, the
            // old cache is destroyed so that buildDrawingCache draws it again with the new
            // background.
            v.setDrawingCacheBackgroundColor(0);
            if (color != 0) {
                v.destroyDrawingCache();
            }
            v.buildDrawingCache();
            final Bitmap cacheBitmap = v.getDrawingCache();

            final Bitmap bitmap;
            // When the view produces no cache, the failure is logged with a stack trace and null
            // is returned, so callers must handle null.
            if (cacheBitmap == null) {
                LogUtils.e("failed getViewBitmap("+v+")",new RuntimeException());
                bitmap = null;
            } else {
                // A copy is taken because destroyDrawingCache on the next line releases the cache
                // bitmap; the copy outlives it.
                bitmap = Bitmap.createBitmap(cacheBitmap);
                v.destroyDrawingCache();
                v.setWillNotCacheDrawing(willNotCache);
                v.setDrawingCacheBackgroundColor(color);
            }
            return bitmap;
	}



    /**
     * Obtiene la orientacion actual para una libreria
     * @param library
     * @return
     */

    public static Orientation getCurrentOrientationForLibrary(Context context,Library library){
        // Only vertical gives portrait and only horizontal gives landscape. Both or neither falls
        // back to the context's current orientation.
        if ( library.isVerticalIndex() && !library.isHorizontalIndex() ) return Orientation.PORTRAIT;
        if ( !library.isVerticalIndex() && library.isHorizontalIndex() ) return Orientation.LANDSCAPE;
        return UIUtils.getOrientationForContext(context);
    }

    public static Orientation getCurrentOrientationForInteractiveCatalog(Context context, InteractiveCatalog interactiveCatalog){
        // ONLY_HORIZONTAL forces landscape and ONLY_VERTICAL forces portrait. Any other navigation
        // type uses the context's orientation.
        if ( interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.ONLY_HORIZONTAL) ) return Orientation.LANDSCAPE;
        if ( interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.ONLY_VERTICAL) ) return Orientation.PORTRAIT;
        return UIUtils.getOrientationForContext(context);
    }

    public static boolean isCurrentOrientationForLibraryLandscape(Context context,Library library){
        return isOrientationLandscape(getCurrentOrientationForLibrary(context, library));
    }

    /**
     * Takes the orientation from the page's owning catalog, so every page of one catalog gets the
     * same answer.
     */
    public static boolean isCurrentOrientationForCatalogPageLandscape(Context context,CatalogPage catalogPage){
        return isOrientationLandscape(getCurrentOrientationForInteractiveCatalog(context, catalogPage.getCatalog()));
    }

    public static boolean isCurrentOrientationForCatalogIndexPageLandscape(Context context,CatalogIndexPage catalogPage){
        return isOrientationLandscape(getCurrentOrientationForInteractiveCatalog(context, catalogPage.getCatalog()));
    }

    public static boolean isCurrentOrientationForInteractiveCatalogLandscape(Context context, InteractiveCatalog interactiveCatalog){
        return isOrientationLandscape(getCurrentOrientationForInteractiveCatalog(context, interactiveCatalog));
    }

    private static boolean isOrientationLandscape(Orientation orientation){
        return orientation == Orientation.LANDSCAPE;
    }

    private static boolean isOrientationPortrait(Orientation orientation){
        return orientation == Orientation.PORTRAIT;
    }


    /**
     * Busca de forma recursiva en un ViewGroup para encontrar una tag con el mismo itemId
     * @param itemId
     * @param viewGroup
     * @return
     */
    public static View searchViewWithItemIdFromViewGroup(Long itemId, ViewGroup viewGroup)
    {
        // Depth-first search. Each child's own tag is checked before its subtree, so the first
        // match in child order wins, and a nested match comes before a later sibling.
        for(int n=0; n<viewGroup.getChildCount();n++)
        {
            View v = viewGroup.getChildAt(n);
            if (v.getTag()!=null && v.getTag() instanceof BasePageItem){
                Long itemIdTag = ((BasePageItem)v.getTag()).getItemId();
                // Calls equals on itemId, so itemId must not be null. A tagged item whose id is
                // null never matches.
                if (itemId.equals(itemIdTag)){
                    return v;
                }
            }

            if ( v instanceof ViewGroup){
                v=searchViewWithItemIdFromViewGroup(itemId, (ViewGroup)v);
                if (v!=null){
                    return v;
                }
            }

        }
        return null;
    }

    public static Integer colorWithAlpha(Integer sourceColor, float alpha){
        // Alpha scales 255 and is rounded. Example: alpha 0.5 gives round(127.5) = 128, and the
        // RGB channels are kept. Alpha is expected in the range 0..1.
        return Color.argb(Math.round(255 * alpha), Color.red(sourceColor), Color.green(sourceColor), Color.blue(sourceColor));
    }

}
