/*
 * Callbacks through which a downloader reports every outcome of a library load. For the fetched
 * info, the outcome is new, unchanged, unreadable or needing an app update. For the resource
 * download, it is start, item count, byte progress, end, stop or error. BaseLibraryDownloader and
 * its subclasses clear their isDownloading flag before sending the finishing callbacks. Calls can
 * arrive on background threads, such as the local loader thread or the AsyncTask worker.
 */
package com.zenmeren.cointeractiveviewer.downloader.library;

import com.zenmeren.cointeractiveviewer.model.library.Library;

/**
 * Interfaz a implementar para clases que procesan los eventos generados en las descargas de
 * librerías
 * 
 */
public interface ILibraryDownloaderListener {

	/** 
	 * Evento que se produce cuando no hay nueva información en la biblioteca remota
	 */
	public void libraryNoNewInfoFound();

	/**
	 * Evento que se produce cuando se encuentra nueva información de la librería
	 */
	public void libraryNewInfoFound(Library library);

	/**
	 * Evento que se produce cuando se empieza la descarga del contenido de la librería
	 * 
	 * @param numItems
	 *            número de ficheros a descargar
	 */
	public void libraryDownloadStarted(int numItems);

	/**
	 * Evento que se produce cuando avanza el proceso de descarga
	 * 
	 * @param current
	 *            número de ficheros descargados hasta el momento
	 */
	public void libraryDownloadProcessChanged(int current);

	/**
	 * Evento que se produce al progresar la descarga de cualquier contenido de la librería.
	 * 
	 * @param bytesDownloaded
	 *            bytes descargados
	 * @param totalBytes
	 *            total de bytes
	 */
	public void libraryDownloadProgressChanged(long bytesDownloaded, long totalBytes);

	/**
	 * Evento que se produce al finalizar la descarga de la librería
	 */
	public void libraryDownloadFinished(Library library);

	/**
	 * Evento que se produce cuando se produce un error en el proceso de descarga
	 * 
	 * @param errorMessage
	 *            mensaje de error
	 */
	public void libraryDownloadError(String errorMessage);

	/**
	 * Evento que se produce cuando la librería obliga a una actualización de la APP
	 * 
	 * @param library
	 *            librería actualizada a la que se migrará
	 */
	public void libraryAppUpdateNeeded(Library library);

	/**
	 * Evento que se produce cuando ocurre un error al recibir el info de la último librería
	 */
	public void libraryErrorRetrievingNewInfo();

	public void libraryDownloadProgressStarted(long length); 
	
	/**
	 * Sent by RemoteLibraryDownloader when its FileDownloadManager reports that the downloads were
	 * stopped; the downloader clears its flag first.
	 */
	public void libraryDownloadStopped();

}
