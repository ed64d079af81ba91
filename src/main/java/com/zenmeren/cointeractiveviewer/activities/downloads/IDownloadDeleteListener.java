package com.zenmeren.cointeractiveviewer.activities.downloads;

import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;

/**
 * The downloads activity registers as this listener on its adapter through setListener.
 */
public interface IDownloadDeleteListener {

	/**
	 * Método que avisa a los listeners de que se debe borrar la descarga del catálogo indicado del listado.
	 */
	void onDownloadDeleted(LibraryCatalog libraryCatalog);

}
