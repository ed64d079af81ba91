/*
 * Static helpers on java.io.File. The directory helpers recurse, and copyDirectory leans on
 * copyFile, which moveFile also uses when renaming fails. The path helpers work on plain strings
 * and split on both '/' and '\\', so URLs and paths from either platform give the same parts.
 */
package com.zenmeren.commons.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Utilidades de ficheros: borrar, copiar y mover ficheros y directorios, y partes de una ruta.
 */
public class FileUtils {

	/**
	 * Borra el directorio con todo su contenido.
	 */
	public static boolean deleteDirectory(File directory) {
		return deleteDirectory(directory, true);
	}

	/**
	 * Borra el contenido del directorio y, si deleteRoot, también el propio directorio (con
	 * false queda vacío). Un directorio que no existe cuenta como borrado. Devuelve true si todo
	 * se ha borrado.
	 */
	public static boolean deleteDirectory(File directory, boolean deleteRoot) {
		if (!directory.exists()) {
			return true;
		}
		boolean result = true;
		// null when directory is a plain file or can't be listed. A plain file then falls through
		// and is deleted by the root step.
		File[] children = directory.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// &= doesn't short-circuit, so deletion goes on after a failure and the result
					// reports whether any step failed.
					result &= deleteDirectory(child, true);
				} else {
					result &= child.delete();
				}
			}
		}
		if (deleteRoot) {
			// The root is deleted last, after its children, because File.delete fails on a
			// non-empty directory.
			result &= directory.delete();
		}
		return result;
	}

	/**
	 * Copia el contenido del directorio source dentro de destination (que se crea si hace
	 * falta), con sus subdirectorios, conservando las fechas.
	 */
	public static void copyDirectory(File source, File destination) throws IOException {
		copyDirectory(source, destination, null, true);
	}

	/**
	 * Como copyDirectory(File, File); filter (null: todo) elige qué entradas se copian en cada
	 * nivel y preserveFileDate si se conservan las fechas de modificación.
	 */
	public static void copyDirectory(File source, File destination, FileFilter filter, boolean preserveFileDate) throws IOException {
		if (!source.isDirectory()) {
			throw new FileNotFoundException("Not a directory: " + source);
		}
		if (!destination.isDirectory() && !destination.mkdirs()) {
			throw new IOException("Cannot create directory " + destination);
		}
		// The filter is applied again at every level, including to subdirectories, so a filter
		// that rejects directories also stops the recursion.
		File[] children = filter == null ? source.listFiles() : source.listFiles(filter);
		if (children == null) {
			throw new IOException("Cannot list " + source);
		}
		for (File child : children) {
			File target = new File(destination, child.getName());
			if (child.isDirectory()) {
				copyDirectory(child, target, filter, preserveFileDate);
			} else {
				copyFile(child, target);
			}
			if (preserveFileDate) {
				// Set after the copy or recursion, because writing children into a directory
				// changes its date again. The top destination's own date is never set.
				target.setLastModified(child.lastModified());
			}
		}
	}

	/**
	 * Copia el fichero source sobre destination.
	 */
	public static void copyFile(File source, File destination) throws IOException {
		InputStream in = new FileInputStream(source);
		OutputStream out;
		try {
			out = new FileOutputStream(destination);
		} catch (IOException e) {
			// Closes the input when the output can't be opened, so the failed call leaves no open
			// stream.
			in.close();
			throw e;
		}
		IOUtils.copyStream(in, out);
	}

	/**
	 * Mueve source a destination, sustituyéndolo si ya existe. Si renombrar no es posible (otro
	 * sistema de ficheros) copia y borra el original.
	 */
	public static void moveFile(File source, File destination) throws IOException {
		if (!source.isFile()) {
			throw new FileNotFoundException("Not a file: " + source);
		}
		// Deleted first so that renameTo doesn't run into an existing target.
		if (destination.exists() && !destination.delete()) {
			throw new IOException("Cannot replace " + destination);
		}
		if (!source.renameTo(destination)) {
			// If the delete below fails, the copy stays at destination and source is also kept.
			copyFile(source, destination);
			if (!source.delete()) {
				throw new IOException("Cannot delete " + source);
			}
		}
	}

	/**
	 * Último segmento de la ruta o URL, como basename: "a/b/c.xml" y "a/b/c.xml/" dan "c.xml".
	 */
	public static String getBaseName(String path) {
		String result = path;
		// Stops at one character, so "/" stays "/", and getFileName then gives "".
		while (result.length() > 1 && (result.endsWith("/") || result.endsWith("\\"))) {
			result = result.substring(0, result.length() - 1);
		}
		return getFileName(result);
	}

	/**
	 * Lo que sigue al último separador: "a/b/c.pdf" da "c.pdf".
	 */
	public static String getFileName(String path) {
		// Takes the later of the two separators. With none, -1 + 1 = 0 and the whole string comes
		// back.
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/**
	 * Extensión del nombre, sin el punto y en minúsculas ("" si no tiene): "a/b.PDF" da "pdf".
	 */
	public static String getExtension(String path) {
		String fileName = getFileName(path);
		int dot = fileName.lastIndexOf('.');
		// Only the last dot counts: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc" and "a." gives
		// "". Locale.US keeps "PDF" from turning into a dotless-i form under a Turkish default
		// locale.
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
	}

	public static String getExtension(File file) {
		return getExtension(file.getName());
	}
}
