/*
 * Thin static pass-through to the commons MD5 helper, so both overloads return exactly what that
 * class returns.
 */
package com.zenmeren.cointeractiveviewer.utils;

import java.io.InputStream;

/**
 * El MD5 del visor es el de com.zenmeren.commons.utils.MD5Utils (hex en minúsculas, del que
 * depende la clave de LibraryCrypto); esta clase solo le pasa las llamadas.
 */
public class MD5Utils {

	public static String calculateMD5(String text) {
		return com.zenmeren.commons.utils.MD5Utils.calculateMD5(text);
	}

	/**
	 * null si falla la lectura.
	 */
	public static String calculateMD5(InputStream in) {
		return com.zenmeren.commons.utils.MD5Utils.calculateMD5(in);
	}
}
