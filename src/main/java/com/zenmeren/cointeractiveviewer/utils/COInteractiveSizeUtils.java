package com.zenmeren.cointeractiveviewer.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zenmeren.cointeractiveviewer.model.Size;

/**
 * Clase helper con utilidades solo necesarias en el visualizador interactivo relacionadas con los tamaños
 *
 */
public class COInteractiveSizeUtils {


	/**
	 * Obtiene un tamaño proporcional sobre el tamaño de pantalla del dispositivo que escale para llenar TODO el ANCHO del dipositivo.
	 * @param iPadSize El tamaño original sobre el que queremos que escale
	 * @return Un nuevo tamaño que se escala proporcionalmente con respecto al tamaño original para llenar todo el ancho del dispositivo
     * actual
	 */
	public static Size getSizeProportionallyToiPadThatFillWidth(Context context,  Size iPadSize){
		// Width becomes the full display width, and height is scaled by the same factor to keep
		// the aspect ratio. E.g. a 1080 px display and a 768x1024 size give scale 1.40625 and a
		// result of 1080x1440.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		float escalaWidth = metrics.widthPixels / iPadSize.getWidth().floatValue();   // Escala con respecto a la anchura
		
		// Obtenemos la nueva anchura
		float nuevaAnchura = metrics.widthPixels;
		
		// Obtenemos la nueva altura
		float alturaOriginal = iPadSize.getHeight();
		float nuevaAltura = escalaWidth * alturaOriginal;
		
		Size nuevoTamaño = new Size( (int) nuevaAnchura, Math.round(nuevaAltura));
		return nuevoTamaño;
		
	}



}
