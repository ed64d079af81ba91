/*
 * Strips diacritics by decomposing each non-ASCII char on its own and keeping its base char.
 */
package com.zenmeren.commons.utils;

import java.text.Normalizer;

/**
 * Texto sin acentos para búsquedas.
 */
public class SlugFroyo {

	/**
	 * Quita tildes y diacríticos carácter a carácter ("Canción" da "Cancion"), sin cambiar la
	 * longitud: el carácter i del resultado sale del carácter i de la entrada, así que los índices
	 * de una coincidencia sirven en el texto original.
	 */
	public static String unaccentify(String text) {
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// ASCII chars skip normalization. For 'ó', NFD yields 'o' followed by a combining
			// accent, and charAt(0) keeps the 'o'. Chars with no decomposition come back
			// unchanged.
			result.append(c < 0x80 ? c : Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0));
		}
		return result.toString();
	}
}
