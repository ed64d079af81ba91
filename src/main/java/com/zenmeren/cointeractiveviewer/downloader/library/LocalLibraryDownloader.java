/*
 * Loads a library whose XML and resources are already on the device. startDownload runs on a new
 * thread: it checks the XML at the load info's local file with processLibraryData and, if that
 * accepts new info, copies the file to the cached library XML path. startDownloadLibraryResources
 * runs on the caller's thread. It either unzips the library's zip without deleting it or replaces
 * the library's resources directory with the resources folder beside the local XML.
 */
package com.zenmeren.cointeractiveviewer.downloader.library;

import android.os.Handler;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.FileUtils;

import java.io.File;

/**
 * Clase para la descarga de librerías locales/externas (que ya están bajadas)
 */
public class LocalLibraryDownloader extends BaseLibraryDownloader {


	@Override
	public void stopDownload() {
		//En este caso no se hace nada, no procede
	}

	@Override
	public void startDownload(Handler handler) {


		Thread t = new Thread() {
			public void run() {

				
				setDownloading(true);
				
				// The previous new library becomes the old one, so processLibraryData compares the
				// fresh version against it.
				if (getLibraryNew() != null) {
					setLibraryOld(getLibraryNew());
				}
								
				// comprobar si existe el fichero library.xml en el local path (SD), y procesarlo directamente
				File localFile = getLibraryLoadInfo().getLocalFile();
					
				// crear dirs contenedores
				File libraryLocalCacheDir = getLibraryLoadInfo().getLibraryLocalCacheBaseDir();
				if (!libraryLocalCacheDir.exists()) {
					libraryLocalCacheDir.mkdirs();
				}
				
				File libraryXMLFile = getLibraryLoadInfo().getLibraryXMLFile();
				if(localFile.exists()){ 
					try{
						// Returns when the info is unchanged, unreadable or needs an app update;
						// the listener has already been told, and the cached XML stays as it was.
						if( !processLibraryData(localFile) ){						
							return;
						}
						
						// copiar el library.xml del local path (p.e. SD) al fichero library.xml local
						if(!libraryXMLFile.exists() || (libraryXMLFile.exists() && libraryXMLFile.delete())){
							FileUtils.copyFile(localFile, libraryXMLFile);

						}else{
							processDownloadError(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_1_AL_PROCESAR_LA_BIBLIOTECA));
						}
						
					}catch (Exception e) {
						// error al procesar el fichero
						e.printStackTrace();
						processDownloadError(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_2_AL_PROCESAR_LA_BIBLIOTECA));
					}finally{	
						// Runs on the early return too, so the flag is cleared on every path
						// through this branch.
						setDownloading(false);
					}

				}else{
					//No existe library-info.xml en el local path calculado a partir de la info proporcionada
					
					setDownloading(false);
					processDownloadError(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_3_AL_PROCESAR_LA_BIBLIOTECA));
				}

			}
		};

		t.start();

	}

	@Override
	public void startDownloadLibraryResources(Library library) {
		setDownloading(true);
		if (library.isCompressedResources()) {
			// si es una librería comprimida en ZIP descomprimir desde la localPath del zip
			File resourcesFile = new File(library.getResourcesPath());
			processResourcesFile(resourcesFile);
		} else {
			// Uncompressed resources are taken from a folder named resources next to the local XML
			// file.
			File fileOld = new File(getLibraryLoadInfo().getLocalFile().getParentFile(), "resources");
			File fileNew = library.getLocalResourcesDir();
			try {
				if(fileNew.exists()){
					
					// An existing target is cleared first; if FileUtils reports failure, the load
					// ends with an error and no copy.
					if(!FileUtils.deleteDirectory(fileNew, false)){
						processDownloadError(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO));	
						return;
					}
					
				} else {
					// mkdirs returning false with the directory still missing means it could not
					// be created.
					if(!fileNew.mkdirs() && !fileNew.exists()){
						// si no se pueden crear los directorios de librería generar un error
						processDownloadError(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO));
						return;
					}
				}	
				
				FileUtils.copyDirectory(fileOld, fileNew);
				
       		 	if (getDownloaderListener() != null) {
					setDownloading(false);
	       		 	// Finishes with the downloader's libraryNew, not the library argument.
	       		 	getDownloaderListener().libraryDownloadFinished(getLibraryNew());
				}
				
			} catch (Exception e) {
				processDownloadError(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO));
			} 		
			
		}
	}

	/**
	 * Returning true lets processResourcesFile go on to libraryDownloadFinished while the source
	 * zip stays where it is.
	 */
	@Override
    protected boolean removeResourcesAfterSuccess(File libraryFile) {
		// los recursos locales no se eliminan
	    return true;
    }
	
}
