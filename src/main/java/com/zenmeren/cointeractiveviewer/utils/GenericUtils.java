/*
 * Two independent static helpers: one redraws a drawable resource through a colour filter into a
 * new bitmap, the other walks a view tree and collects the views whose text or content description
 * matches exactly.
 */
package com.zenmeren.cointeractiveviewer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Utilidades genéricas de interfaz: iconos recoloreados y búsqueda de vistas por texto.
 */
public class GenericUtils {

	/**
	 * Devuelve el bitmap del recurso pintado entero del color indicado: cada píxel conserva su
	 * transparencia y toma el color (SRC_IN), de modo que un icono de cualquier color queda del
	 * color del tema.
	 */
	public static Bitmap changeResourceColor(Context context, int drawableResource, int color) {
		// The resource must decode to a bitmap, as BitmapFactory returns null for one it cannot
		// decode.
		Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableResource);
		// A new ARGB_8888 bitmap of the source's size, so the decoded source is left unchanged.
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(result).drawBitmap(source, 0, 0, paint);
		return result;
	}

	/**
	 * Añade a outViews las vistas bajo root, root incluida, cuyo texto o descripción de contenido
	 * es igual a text.
	 */
	public static void findViewsWithText(ArrayList<View> outViews, ViewGroup root, String text) {
		// Depth first: a nested group's matches come before the group itself, and root comes last.
		// Example: root[t1 "OK", G[t2 "OK"]] gives [t1, t2], then root if it matches.
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				findViewsWithText(outViews, (ViewGroup) child, text);
			} else if (hasText(child, text)) {
				outViews.add(child);
			}
		}
		if (hasText(root, text)) {
			// outViews is never cleared, so results are appended after whatever the caller passed
			// in.
			outViews.add(root);
		}
	}

	private static boolean hasText(View view, String text) {
		// Exact, case-sensitive comparison; a TextView whose text differs can still match through
		// its content description.
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return true;
		}
		return view.getContentDescription() != null && text.equals(view.getContentDescription().toString());
	}

}
