/*
 * Loads library metadata and resources for a subclass that fetches them, whether from a local path
 * or a server. A subclass's startDownload obtains the library XML and passes it to
 * processLibraryData. That method parses the XML with the application's parser, compares the new
 * version with libraryOld and tells the ILibraryDownloaderListener which case applies.
 * startDownloadLibraryResources then fetches the resources, and zipped resources are unpacked by
 * processResourcesFile into libraryNew's resources directory. The isDownloading flag is set when a
 * step starts and cleared on the finishing, no-update and error paths. The processInitial methods
 * fill libraryOld's directories from content bundled with the app.
 */
package com.zenmeren.cointeractiveviewer.downloader.library;

import android.os.Handler;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.parser.IInfoLibraryParser;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.FileUtils;
import com.zenmeren.commons.utils.IOUtils;
import com.zenmeren.commons.utils.Zipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Clase base para descargar bibliotecas remotas y locales. Esta clase implementa las regles generales
 * para gestión de bibliotecas
 */
public abstract class BaseLibraryDownloader {

	/** listener para eventos de descarga */
	private ILibraryDownloaderListener downloaderListener;

	/** conjunto de datos de carga de la biblioteca */
	private LibraryLoadInfo libraryLoadInfo;

	/** objeto library nuevo */
	private Library libraryNew;

	/** objeto library antiguo */
	private Library libraryOld;

	/** indica si se está ejecutando una descarga de biblioteca */
	private boolean isDownloading;

	public BaseLibraryDownloader() {
		super();
	}

	/**
	 * Inicia la descarga de la biblioteca
	 * 
	 * @param handler
	 *            handler principal de la aplicación
	 */
	public abstract void startDownload(Handler handler);

	/**
	 * RemoteLibraryDownloader clears the flag and stops its FileDownloadManager here, while
	 * LocalLibraryDownloader does nothing.
	 */
	public abstract void stopDownload();

	/* Getters/Setters */
	public ILibraryDownloaderListener getDownloaderListener() {
		return downloaderListener;
	}

	public void setDownloaderListener(ILibraryDownloaderListener downloaderListener) {
		this.downloaderListener = downloaderListener;
	}

	public LibraryLoadInfo getLibraryLoadInfo() {
		return libraryLoadInfo;
	}

	public void setLibraryLoadInfo(LibraryLoadInfo libraryLoadInfo) {
		this.libraryLoadInfo = libraryLoadInfo;
	}

	public Library getLibraryNew() {
		return libraryNew;
	}

	public void setLibraryNew(Library libraryNew) {
		this.libraryNew = libraryNew;
	}

	public Library getLibraryOld() {
		return libraryOld;
	}

	public void setLibraryOld(Library libraryOld) {
		this.libraryOld = libraryOld;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	/**
	 * Copia el fichero library-info.xml de la librería inicial incluido con la app a local 
	 * @param resourceFileInputStream
	 * @param targetFile
	 */
	public boolean processInitialLibraryXMLFileWithTargetFile(InputStream resourceFileInputStream, File targetFile) {
		boolean result = false;
		File baseDirTargetFile = targetFile.getParentFile();
		// The directory test is exists, then mkdirs, then exists again. A directory that appears
		// between the first check and mkdirs makes mkdirs return false, and the last check still
		// accepts it.
		if (baseDirTargetFile.exists() || baseDirTargetFile.mkdirs() || baseDirTargetFile.exists()) {			
			try {
				FileOutputStream fos = new FileOutputStream(targetFile);
				// FileOutputStream truncates an existing target, so the copy replaces the old
				// content instead of appending to it.
				IOUtils.copyStream(resourceFileInputStream, fos);
				fos.close();
				// Returns true only when the copy and close finish without an IOException; any
				// such failure is printed and gives false.
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Descomprime el fichero zip de recursos de la librería inicial incluido con la app
	 * @param resourceFileInputStream
	 */
	public boolean processInitialLibraryResourcesFile(InputStream resourceFileInputStream) {
		boolean result;
		
		// Unpacks into libraryOld's resources directory, so libraryOld must be set before this is
		// called; the result is whatever Zipper.unzip reports.
		File libraryBaseDir = libraryOld.getLocalResourcesDir();
		if (libraryBaseDir.exists() || libraryBaseDir.mkdirs() || libraryBaseDir.exists()) {

			Zipper zipper = new Zipper();
			result = zipper.unzip(resourceFileInputStream, libraryBaseDir);
			
		}else{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Copia el directorio que contiene los recursos de la librería inicial incluido con la app 
	 * @param resourcesDir
	 */
	public boolean processInitialLibraryResourcesDir(File resourcesDir) {
		boolean result = false;
		// Also writes into libraryOld's directory; any exception thrown by copyDirectory is
		// printed and gives false.
		File libraryBaseDir = libraryOld.getLocalResourcesDir();
		if (libraryBaseDir.exists() || libraryBaseDir.mkdirs() || libraryBaseDir.exists()) {			
			try {
				FileUtils.copyDirectory(resourcesDir, libraryBaseDir);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} 			
		}
		return result;
	}
	
	
	/**
	 * Procesa el archivo remoto recibido y desempaqueta los recursos si la librería
	 * tiene los recursos comprimidos
	 * 
	 * @param resourceFile
	 *            new File del zip con los recursos
	 */
	public void processResourcesFile(File resourceFile) {
		// Reads libraryNew, so processLibraryData or setLibraryNew must have set it first.
		File libraryBaseDir = libraryNew.getLocalResourcesDir();
		if (libraryBaseDir.exists() || libraryBaseDir.mkdirs() || libraryBaseDir.exists()) {
			
			if(downloaderListener != null){
				// Announces a single item because the whole unzip counts as one step.
				downloaderListener.libraryDownloadStarted(1);
			}
			
			Zipper zipper = new Zipper();
			boolean result = zipper.unzip(resourceFile, libraryBaseDir);
			if (result) {

				// Success needs the zip removed as well; LocalLibraryDownloader overrides
				// removeResourcesAfterSuccess to keep its source file and return true.
				if (removeResourcesAfterSuccess(resourceFile)) {
					if (downloaderListener != null) {
						setDownloading(false);
						downloaderListener.libraryDownloadFinished(this.libraryNew);
					}
				} else {
					processDownloadError(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO));
				}

			} else {
				processDownloadError(I18nUtils.getTranslatedResource(R.string.TR_ERROR_AL_LEER_EL_FICHERO_LOCAL));
			}
		} else {
			processDownloadError(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO));
		}
	}

	/**
	 * Elimina el resource después de haberse desempaquetado correctamente
	 * 
	 * @param libraryFile
	 */
	protected boolean removeResourcesAfterSuccess(File libraryFile) {
		return libraryFile.delete();
	}

	/**
	 * Procesa el fichero library.xml y parsea objeto library. Si hay error no contiene datos de recursos 
	 * @param file fichero library.xml recibido
	 */
	protected boolean processLibraryData(File file) {
		// Returns true only when a new library was fully parsed, needs no app update and
		// libraryNewInfoFound was sent. Callers use this result to decide whether to keep the
		// received XML.
		boolean result = false;
		if (!file.exists()) {
			setDownloading(false);
			// error al recibir el fichero
			if (downloaderListener != null) {
				downloaderListener.libraryErrorRetrievingNewInfo();
			}
		} else {
			IInfoLibraryParser infoLibraryParser = COInteractiveViewerApplication.getInstance()
					.getInfoLibraryParser();
			// parsear fichero library.xml para obtener metainformación de la librería
			String libraryNewVersion = infoLibraryParser.parseLibraryVersionWithLibraryLoadInfo(file, libraryLoadInfo);
			// A null version means the file could not be read; this is reported the same way as a
			// missing file.
			if (libraryNewVersion == null) {
				setDownloading(false);
				// error al leer el fichero
				if (downloaderListener != null) {
					downloaderListener.libraryErrorRetrievingNewInfo();
				}
			} else if (libraryNewVersion != null && libraryOld != null && libraryOld.getVersion() != null && libraryNewVersion.equals(libraryOld.getVersion()) && libraryOld.isCompletelyDownloadedThisVersion()) { 
				// si hay fichero nuevo, la nueva versión es igual a la antigua y la versión antigua está completa, no hay actualización
				setDownloading(false);
				if (downloaderListener != null) {
					downloaderListener.libraryNoNewInfoFound();
				}
			} else { // si hay fichero nuevo, no es igual a la librería vieja o viene en vacío (una sustitución de librería))
				// podemos parsear toda la library y avisar al listener con una nueva library
				libraryNew = infoLibraryParser.parseLibraryDataWithLibraryLoadInfo(file, libraryLoadInfo);
				setDownloading(false);
				// comprobar si la versión de app requiere actualizarla
				if (libraryNew.updateAppNeeded()) {
					if (downloaderListener != null) {
						downloaderListener.libraryAppUpdateNeeded(libraryNew);
					}
				} else {
					// avisar de nueva info de librería
					if (downloaderListener != null) {
						downloaderListener.libraryNewInfoFound(this.libraryNew);
					}
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Indica si hay una librería cacheada según el LibraryLoadInfo.
	 * 
	 * @return booleano para indicar la existencia de una librería cacheada
	 */
	public boolean hasCachedLibrary() {
		// Both cache queries delegate to libraryLoadInfo, which must have been set through
		// setLibraryLoadInfo.
		return libraryLoadInfo.hasCachedLibrary();
	}

	/**
	 * Devuelve la library cacheada según el LibraryLoadInfo.
	 */
	public Library getCachedLibrary() {
		return libraryLoadInfo.getCachedLibrary();
	}

	/**
	 * Procesa un error en el proceso de descarga. Informa al listener del error
	 * producido
	 * 
	 * @param message
	 *            mensaje de error
	 */
	protected void processDownloadError(String message) {
		// The flag is cleared even when no listener is registered.
		setDownloading(false);
		if (getDownloaderListener() != null) {
			getDownloaderListener().libraryDownloadError(message);
		}
	}
	
	/**
	 * Fetches the resources of the given library. Both subclasses end by calling
	 * libraryDownloadFinished or libraryDownloadError.
	 */
	public abstract void startDownloadLibraryResources(Library library);

}
