/*
 * Hashes text, files and streams with a new MessageDigest on each call, so calls share no digest
 * state, and writes the 16-byte result out through one lookup table. The file overload opens a
 * stream, hands it to the stream overload and turns that overload's null into "".
 */
package com.zenmeren.commons.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Resumen MD5 en hexadecimal (32 caracteres, siempre en minúsculas) de textos, ficheros y
 * streams. com.zenmeren.cointeractiveviewer.utils.MD5Utils usa esta misma implementación.
 */
public class MD5Utils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * MD5 de los bytes UTF-8 del texto; null se toma como "" (ANDROID_ID puede no existir).
	 */
	public static String calculateMD5(String text) {
		MessageDigest digest = newDigest();
		// The charset is fixed to UTF-8, so the same text hashes alike on every device whatever
		// its default charset.
		digest.update((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
		return toHex(digest.digest());
	}

	/**
	 * MD5 del contenido del fichero, o "" si no se puede leer (no coincide con ninguna suma).
	 */
	public static String calculateMD5(File file) {
		try {
			String result = calculateMD5(new FileInputStream(file));
			return result == null ? "" : result;
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * MD5 de todo lo que queda en el stream, que se cierra al acabar; null si falla la lectura.
	 */
	public static String calculateMD5(InputStream in) {
		try {
			MessageDigest digest = newDigest();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			return toHex(digest.digest());
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java and Android runtime provides MD5.
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		char[] result = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The shift keeps the sign, so the mask is needed: byte -85 (0xAB) gives high nibble
			// 10, 'a', and low nibble 11, 'b', which makes "ab".
			result[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			result[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(result);
	}
}
