/*
 * Installs a catalog from a local path into its local file location on a background thread,
 * reporting through the download listener inherited from the base class. The branch depends on the
 * catalog type. Interactive types are handed to processInteractiveFileOrDirectory, HTML web
 * catalogs are copied as a directory, and zipped web catalogs are unzipped into a cleared
 * directory. Any other type is copied as a single file. The branches written here report only
 * started, finished or error, and never the size-based progress callbacks.
 */
package com.zenmeren.cointeractiveviewer.downloader.catalog;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.library.CatalogType;
import com.zenmeren.cointeractiveviewer.model.library.CatalogWebType;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.FileUtils;
import com.zenmeren.commons.utils.Zipper;

import java.io.File;
import java.io.IOException;

public class LocalLibraryCatalogDownloader extends BaseLibraryCatalogDownloader {

    /**
     * Answers true for any file passed in, without inspecting it.
     */
    @Override
    public boolean removeInteractiveFileAfterSuccess(File interactiveFile) {
        return true;
    }

    @Override
    public void startDownload() {

        // Each call starts a new thread, so listener callbacks arrive off the caller's thread; no
        // reference to the thread is kept.
        Thread t = new Thread() {
            @Override
            public void run() {

                //Notificamos que ha empezado la descarga de un único elemento
                if (getDownloadListener() != null)
                    getDownloadListener().catalogDownloadStarted(getLibraryCatalog(),1);

                // For interactive types this method itself sends no finish or error callback.
                if (getLibraryCatalog().getCatalogType().equals(CatalogType.INTERACTIVE) || getLibraryCatalog().getCatalogType().equals(CatalogType.INTERACTIVE_PACKAGE))
                    processInteractiveFileOrDirectory(new File(getLibraryCatalog().getPath()));
                else if (getLibraryCatalog().getCatalogType().equals(CatalogType.WEB) && getLibraryCatalog().getCatalogWebType().equals(CatalogWebType.HTML)) {

                    //Para las webs html simplemente copiamos el directorio
                    File localFile = getLibraryCatalog().getLocalFile();
                    File pathFile = new File(getLibraryCatalog().getPath());
                    try {
                        // The whole source directory is copied into the catalog's local file
                        // location; any IOException becomes an error callback.
                        FileUtils.copyDirectory(pathFile, localFile);
                        if (downloadListener != null)
                            downloadListener.catalogDownloadFinished(getLibraryCatalog());
                    }catch(IOException ie){
                        // A failed copy is reported to the listener as an error.
                        if (getDownloadListener() != null)
                            getDownloadListener().catalogDownloadError(getLibraryCatalog(),I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_1_AL_PROCESAR_EL_CATALOGO));
                    }
                }
                else if (getLibraryCatalog().getCatalogType().equals(CatalogType.WEB) && getLibraryCatalog().getCatalogWebType().equals(CatalogWebType.WEBZIP)) {

                    //Para las webs zip borramos el directorio local y descomprimimos el zip en él
                    File localFile = getLibraryCatalog().getLocalFile();
                    File pathFile = new File(getLibraryCatalog().getPath());
                    // The target is cleared first, so files missing from the new zip do not
                    // survive from an earlier install.
                    FileUtils.deleteDirectory(localFile, true);

                    Zipper z = new Zipper();
                    // This branch has no error callback of its own and reports finished as soon as
                    // unzip returns.
                    z.unzip(pathFile, localFile);

                    if (downloadListener != null)
                        downloadListener.catalogDownloadFinished(getLibraryCatalog());
                }
                else {

                    File localFile = getLibraryCatalog().getLocalFile();
                    File pathFile = new File(getLibraryCatalog().getPath());
                    // A missing source path skips all file work and reports the fourth
                    // unexpected-error message.
                    if (pathFile.exists()) {

                        try {
                            //Si el archivo existe lo borramos
                            if (localFile.exists() && !localFile.delete()){
                                // If an existing local file cannot be deleted, nothing is copied
                                // and the first error message is reported.
                                if (getDownloadListener() != null)
                                    getDownloadListener().catalogDownloadError(getLibraryCatalog(),I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_1_AL_PROCESAR_EL_CATALOGO));
                            }else{
                                //Creamos directorio para el archivo si no existe
                                File localDirectory = localFile.getParentFile();
                                // mkdirs can return false when the directory appeared meanwhile,
                                // so existence is checked again; only a still-missing directory
                                // reports the second error message.
                                if (!localDirectory.exists() && !localDirectory.mkdirs() && !localDirectory.exists()){
                                    if (getDownloadListener() != null)
                                        getDownloadListener().catalogDownloadError(getLibraryCatalog(),I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_2_AL_PROCESAR_EL_CATALOGO));
                                }
                                //Copiamos el archivo al directorio local
                                else{
                                    // Any earlier local file was already deleted above, so the
                                    // copy writes a fresh file.
                                    FileUtils.copyFile(pathFile, localFile);

                                    //Resultado OK
                                    if (downloadListener != null)
                                        downloadListener.catalogDownloadFinished(getLibraryCatalog());
                                }
                            }
                        } catch (IOException ie) {
                            // An IOException from the copy is reported with the same first error
                            // message as a failed delete.
                            if (getDownloadListener() != null)
                                getDownloadListener().catalogDownloadError(getLibraryCatalog(),I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_1_AL_PROCESAR_EL_CATALOGO));
                        }

                    } else if (getDownloadListener() != null)
                        getDownloadListener().catalogDownloadError(getLibraryCatalog(), I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_4_AL_PROCESAR_EL_CATALOGO));
                }
            }
        };
        t.start();
    }


    /**
     * Nothing can be stopped here: a running copy finishes, and no stopped callback is sent.
     */
    @Override
    public void stopDownload() {
        //Nada
    }
}
