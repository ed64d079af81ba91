/*
 * Loads a library from a server in two stages. startDownload posts an AsyncTask to the given
 * handler. The task fetches the library XML over HTTP, writes it to a temporary file and runs
 * processLibraryData, and the file replaces the cached XML only when new info was accepted.
 * startDownloadLibraryResources then queues the resources in a FileDownloadManager, either one zip
 * or each required file. As the manager's listener, this class forwards its counts and progress.
 * It turns the end of the download into libraryDownloadFinished, into processResourcesFile for a
 * zip, or into an error.
 */
package com.zenmeren.cointeractiveviewer.downloader.library;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;

import com.zenmeren.cointeractiveviewer.COInteractiveConstants;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.DownloadableResource;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.commons.downloader.FileDownloadItem;
import com.zenmeren.commons.downloader.FileDownloadManager;
import com.zenmeren.commons.downloader.IFileDownloadManagerListener;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.DefaultHttpsDummyClientBuilder;
import com.zenmeren.commons.utils.FileUtils;
import com.zenmeren.commons.utils.HttpUtils;
import com.zenmeren.commons.utils.IOUtils;
import com.zenmeren.commons.utils.URLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Clase para la descarga de librerías remotas
 */
public class RemoteLibraryDownloader extends BaseLibraryDownloader implements IFileDownloadManagerListener {

	/** gestor de descarga de ficheros */
	private FileDownloadManager downloadManager;
	
	/**
	 * Set only for compressed libraries; downloadFinished unzips its local file, so it belongs to
	 * the most recent call of startDownloadLibraryResources.
	 */
	private FileDownloadItem resourcesDownloadItem;
	
	private RemoteLibraryDownloadAsyncTask asyncTask;

	public RemoteLibraryDownloader() {
		super();
		// The manager reports back to this object; the retry count and the wait between retries
		// come from app constants.
		downloadManager = new FileDownloadManager(this);
		downloadManager.setNumRetries(COInteractiveConstants.DOWNLOAD_MANAGER_NUM_RETRIES);
		downloadManager.setWaitTimeRetriesMilis(COInteractiveConstants.DOWNLOAD_MANAGER_WAIT_TIME_RETRIES);
	}

	@Override
	public void startDownload(Handler handler) {

		setDownloading(true);

		// The previous new library becomes the old one, so the version check in processLibraryData
		// compares against it.
		if (getLibraryNew() != null) {
			setLibraryOld(getLibraryNew());
		}

		// The AsyncTask is created and executed inside a Runnable on the handler's thread. With
		// the application's main handler, this meets AsyncTask's rule that execute is called on
		// the UI thread.
		handler.post(new Runnable() {

			public void run() {

				try {
					asyncTask = new RemoteLibraryDownloadAsyncTask();
					asyncTask.execute((Void) null);
				} catch (Exception e) {
					// se ignora
				}

			}
		});

	}

	@Override
	public void stopDownload() {
		// forzar el stop
		setDownloading(false);
		// Only transfers held by the FileDownloadManager are stopped here.
		downloadManager.stopDownloads();
	}

	@Override
	public void startDownloadLibraryResources(Library library) {
		setDownloading(true);
		// Items left from a previous run are removed, so only this library's files are fetched.
		downloadManager.removeAllDownloadItems();
		fillDownloadItemsForLibrary(downloadManager, library);
		downloadManager.startDownload();
	}

	/**
	 * Rellena los elementos a descargar en el manager en función de si la biblioteca está comprimida o no.
	 * Si está comprimida rellenamos con una path local a un zip. Si no está comprimida rellenamos con las paths
	 * de los items de forma individual
	 * 
	 * @param manager
	 *            manager al que pasar los elementos
	 * @param library
	 *            biblioteca con los elementos a añadir
	 */
	private void fillDownloadItemsForLibrary(FileDownloadManager manager, Library library) {

		if (library.isCompressedResources()) {
			// si está comprimida rellenamos con el path de la librería una referencia al zip
			resourcesDownloadItem = new FileDownloadItem(library.getResourcesPath(), COInteractiveViewerApplication.getInstance().getLocalFileForUrl(library.getResourcesPath()));
			// The temp name adds the version, so partial downloads of different versions use
			// different files; for example, res.zip with version 4 downloads to
			// res.zip-4.download.
			resourcesDownloadItem.setTmpFile(new File(String.format("%s-%s.download", resourcesDownloadItem.getLocalFile()
					.getAbsolutePath(), library.getVersion())));
			resourcesDownloadItem.setChecksum(library.getChecksum());
			manager.addDownloadItem(resourcesDownloadItem);

		} else {
			// si no está comprimida tendremos descargar cada elemento
			// obtenemos la paht base para formar la uruta completa de cada elemento
			String baseRemotePath = URLUtils.getBaseUrl(library.getLibraryLoadInfo().getRemotePath());
			for (DownloadableResource downloadableResource : library.getDownloadableResources()) {
				// Resources not marked as required are never queued.
				if (downloadableResource.isRequired()) {
					String remotePath = String.format("%s/%s", baseRemotePath, downloadableResource.getRelativePath());
					File localFile = new File(library.getLocalDir(), downloadableResource.getRelativePath());
					// Resources whose relative path resolves outside the library's local
					// directory, for example through "..", are skipped without any error.
					if (!isInsideDir(library.getLocalDir(), localFile)) {
						continue;
					}
					FileDownloadItem item = new FileDownloadItem(remotePath, localFile);
					// Uncompressed items use the local path plus .download as their temp file,
					// without the version.
					item.setTmpFile(new File(String.format("%s.download", localFile.getAbsolutePath())));
					item.setChecksum(downloadableResource.getChecksum());
					item.setSize(downloadableResource.getSize());
					manager.addDownloadItem(item);
				}
			}
		}
	}

	/**
	 * Indica si el fichero queda dentro del directorio base
	 */
	private boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// A separator is appended to the base, so a sibling such as /data/lib2/x is not taken
			// as inside /data/lib; the base directory itself also fails the test. As an example,
			// /data/lib/a/../b canonicalises to /data/lib/b and passes.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			// If either path cannot be canonicalised, the file counts as outside.
			return false;
		}
	}

	/******************************** IFileDownloadManagerListener ********************************/
	@Override
	public void downloadStarted(int numItems) {
		// The three progress callbacks are forwarded unchanged, and only when a listener is
		// registered.
		if (getDownloaderListener() != null) {
			getDownloaderListener().libraryDownloadStarted(numItems);
		}
	}

	@Override
	public void downloadProcessChanged(int numItems) {
		if (getDownloaderListener() != null) {
			getDownloaderListener().libraryDownloadProcessChanged(numItems);
		}
	}

	@Override
	public void downloadProgressChanged(long bytesDownloaded, long totalBytes) {
		if (getDownloaderListener() != null) {
			getDownloaderListener().libraryDownloadProgressChanged(bytesDownloaded, totalBytes);
		}
	}

	/**
	 * Per-item results are ignored; the class acts only on the manager's aggregate end callbacks.
	 */
	@Override
	public void downloadItemSuccess(FileDownloadItem downloadItem) {

	}

	@Override
	public void downloadItemError(FileDownloadItem downloadItem) {

	}

	@Override
	public void downloadFinished() {

		
		// si hay recursos comprimidos ahora hay que desempaquetar dichos recursos,
		// si no simplemente avisamos del fin de la descarga
		if (!getLibraryNew().isCompressedResources()) {
			if (getDownloaderListener() != null) {
				setDownloading(false);
				getDownloaderListener().libraryDownloadFinished(this.getLibraryNew());
			}
		} else {
			// processResourcesFile reports the start, finish or error itself and clears the flag.
			processResourcesFile(resourcesDownloadItem.getLocalFile());
		}
	}

	@Override
	public void downloadFinishedWithNumErrors(int numErrors) {
		if (getDownloaderListener() != null) {
			setDownloading(false);
			// The error is sent with a null message, so listeners receive null here.
			getDownloaderListener().libraryDownloadError(null);
		}

	}

	@Override
	public void downloadStopped() {
		if (getDownloaderListener() != null) {
			setDownloading(false);
			getDownloaderListener().libraryDownloadStopped();
		}

	}

	@Override
	public void downloadError(String message) {
		if (getDownloaderListener() != null) {
			setDownloading(false);
			getDownloaderListener().libraryDownloadError(message);
		}
	}

	/******************************** Clase Async Task ********************************/
	class RemoteLibraryDownloadAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			
			Boolean ret;
			// The current time in milliseconds is added as ts, so each request URL differs and is
			// not answered from a cache.
			String url = String.format("%s?ts=%s", getLibraryLoadInfo().getRemotePath(), new Date().getTime());
			HttpGet getRequest = HttpUtils.createDefaultGet(url);
			
			List<String> whiteListSSL = new ArrayList<String>();
			DefaultHttpClient client = (DefaultHttpClient) new DefaultHttpsDummyClientBuilder(whiteListSSL).buildHttpClientThreadSafe();			
			// Gzip is requested, so the body is unwrapped further down when the response says it
			// is gzip.
			AndroidHttpClient.modifyRequestToAcceptGzipResponse(getRequest);
			getRequest.addHeader("Content-Type", "application/xml");
			getRequest.addHeader("Accept-Language", COInteractiveViewerApplication.getCurrentDeviceLanguage());
			
			try {
				HttpResponse response = client.execute(getRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 is reported as an unexpected error, and the cache is
				// left untouched.
				if (statusCode == 200) {
					File libraryLocalCacheFile = getLibraryLoadInfo().getLibraryLocalCacheBaseDir();
					if (!libraryLocalCacheFile.exists()) {
						libraryLocalCacheFile.mkdirs();
					}
					
					File libraryXMLFile = getLibraryLoadInfo().getLibraryXMLFile();
					// The XML goes to a .tmp file first, so the cached library XML is replaced
					// only after processLibraryData accepts the new content.
					File libraryXMLFileTmp = new File(getLibraryLoadInfo().getLibraryXMLFile().getAbsolutePath()+".tmp");
					if(libraryXMLFile.getParentFile().exists() || libraryXMLFile.getParentFile().mkdirs() || libraryXMLFile.getParentFile().exists()){
						
						//Es posible que el contenido esté comprimido con gzip, en ese caso hay que tenerlo en cuenta para tener la trama XML del library
						InputStream is = null;
						Header contentEncoding = response.getFirstHeader("Content-Encoding");
						// Compares the header value without regard to case; any other encoding is
						// read as raw content.
						if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")){
							is = AndroidHttpClient.getUngzippedContent(response.getEntity());
						}else{
							is = response.getEntity().getContent();
						}
						
						
						FileOutputStream fos = new FileOutputStream(libraryXMLFileTmp);
						IOUtils.copyStream(is, fos);
						fos.close();
						
						if(processLibraryData(libraryXMLFileTmp)){
							FileUtils.moveFile(libraryXMLFileTmp, libraryXMLFile);
						}
						// Cleared whatever processLibraryData decided, since that method has
						// already told the listener.
						setDownloading(false);	
					
					}else{
						if (getDownloaderListener() != null) {
							getDownloaderListener().libraryDownloadError(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO));
						}
						// Returns false only when the cache directory cannot be created or an
						// exception is thrown; other outcomes, including a non-200 status, return
						// true.
						return false;
					}
				}else {
					if (getDownloaderListener() != null) {
						getDownloaderListener().libraryDownloadError(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO));
					}
				}
				
				ret = true;
			}catch (Exception e) {
				e.printStackTrace();
				// Failures in the request, the copy or the parsing all end here and are reported
				// as an unexpected error.
				if (getDownloaderListener() != null) {
					getDownloaderListener().libraryDownloadError(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO));
				}
				ret = false;
			}

			return ret;
		}

	}
}
