/*
 * Moves stream data through an 8 KB buffer: copyStream drains one stream into another and closes
 * both, getByteArray collects a stream in memory, and readFile opens a file, reads it through
 * getByteArray and closes it.
 */
package com.zenmeren.commons.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utilidades de streams: copiar y leer enteros.
 */
public class IOUtils {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Copia todo in en out y cierra los dos (hay llamadas que no cierran el destino).
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			// read returns -1 only at the end of the stream; a read of 0 bytes just loops again.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			// The nested finally still closes out when closing in throws.
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Lee todo el stream en memoria. No lo cierra.
	 */
	public static byte[] getByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	/**
	 * Contenido completo del fichero.
	 */
	public static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return getByteArray(in);
		} finally {
			in.close();
		}
	}
}
