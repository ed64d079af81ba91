/*
 * Reads a zip stream entry by entry, creating directories and writing each file under destDir; the
 * File overload only opens and closes the file around the stream overload. Any failure returns
 * false after logging the IOException, and files already written stay in place.
 */
package com.zenmeren.commons.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Descomprime ficheros zip en un directorio, creando los subdirectorios de sus entradas.
 */
public class Zipper {

	/**
	 * Descomprime el fichero zip en destDir. Devuelve false si no se puede leer o no es un zip.
	 */
	public boolean unzip(File zipFile, File destDir) {
		InputStream in = null;
		try {
			in = new FileInputStream(zipFile);
			return unzip(in, destDir);
		} catch (IOException e) {
			LogUtils.e(e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Descomprime el zip que llega por el stream (que no se cierra) en destDir. Devuelve false si
	 * falla la lectura o la escritura o si el stream no trae ninguna entrada (no es un zip).
	 */
	public boolean unzip(InputStream in, File destDir) {
		try {
			ZipInputStream zipIn = new ZipInputStream(in);
			boolean anyEntry = false;
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zipIn.getNextEntry()) != null) {
				anyEntry = true;
				File target = new File(destDir, entry.getName());
				// Both canonical paths get a trailing separator, so an entry named "../x", or one
				// that resolves into a sibling such as "dest2", is refused.
				String destPath = destDir.getCanonicalPath() + File.separator;
				if (!(target.getCanonicalPath() + File.separator).startsWith(destPath)) {
					return false;
				}
				if (entry.isDirectory()) {
					// An existing directory counts as success; mkdirs also creates missing
					// parents.
					if (!target.isDirectory() && !target.mkdirs()) {
						return false;
					}
					continue;
				}
				File parent = target.getParentFile();
				if (!parent.isDirectory() && !parent.mkdirs()) {
					return false;
				}
				OutputStream out = new FileOutputStream(target);
				try {
					int read;
					// zipIn.read returns -1 at the end of the current entry, not at the end of the
					// archive.
					while ((read = zipIn.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			}
			// An empty or non-zip stream yields no entries and so returns false.
			return anyEntry;
		} catch (IOException e) {
			LogUtils.e(e);
			return false;
		}
	}
}
