/*
 * Downloads one library catalog and tells the catalog's download listener about progress,
 * completion, stops and errors. Zipped web catalogs and single-file catalogs take one pass through
 * the main download manager. Interactive and HTML web catalogs take two passes: a separate manager
 * first fetches XML files, then its listener parses them and queues each required resource on the
 * main manager. The main manager's callbacks (this class) forward events only while the
 * downloading flag is set, so stopDownload silences later progress and finish events.
 */
package com.zenmeren.cointeractiveviewer.downloader.catalog;

import com.zenmeren.cointeractiveviewer.COInteractiveConstants;
import com.zenmeren.cointeractiveviewer.model.DownloadableResource;
import com.zenmeren.cointeractiveviewer.model.library.CatalogType;
import com.zenmeren.cointeractiveviewer.model.library.CatalogVideoType;
import com.zenmeren.cointeractiveviewer.model.library.CatalogWebType;
import com.zenmeren.cointeractiveviewer.parser.sax.DownloadableResourcesSaxParser;
import com.zenmeren.commons.downloader.AbstractFileDownloadManagerListener;
import com.zenmeren.commons.downloader.FileDownloadItem;
import com.zenmeren.commons.downloader.FileDownloadManager;
import com.zenmeren.commons.downloader.IFileDownloadManagerListener;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.MD5Utils;
import com.zenmeren.commons.utils.URLUtils;
import com.zenmeren.commons.utils.Zipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RemoteLibraryCatalogDownloader extends BaseLibraryCatalogDownloader implements IFileDownloadManagerListener {

	/**
	 * The main manager serves both the single-file pass and the resource pass; the XML manager is
	 * built fresh by each XML-path start and stays null until then.
	 */
	private FileDownloadManager downloadManager, xmlDownloadManager;
	/**
	 * Set by the single-file and zip branches and read in downloadFinished to find the downloaded
	 * file.
	 */
	private FileDownloadItem catalogFileDownloadItem, resourcesDownloadItem;

	/**
	 * Only the main manager gets the retry count and retry wait; the XML manager is built without
	 * them.
	 */
	public RemoteLibraryCatalogDownloader() {
		downloadManager = new FileDownloadManager(this);
		downloadManager.setNumRetries(COInteractiveConstants.DOWNLOAD_MANAGER_NUM_RETRIES);
		downloadManager.setWaitTimeRetriesMilis(COInteractiveConstants.DOWNLOAD_MANAGER_WAIT_TIME_RETRIES);
	}

	@Override
	public void startDownload() {
		setDownloading(true);
		
		// Clears items from any earlier run so a restart does not download them again.
		downloadManager.removeAllDownloadItems();
		
		if (getDownloadListener() != null && getDownloadListener() != null)
			getDownloadListener().catalogDownloadProgressCalculatingSize(getLibraryCatalog());
		
		if (getLibraryCatalog().getCatalogType().equals(CatalogType.WEB) && getLibraryCatalog().getCatalogWebType().equals(CatalogWebType.WEBZIP)) {
			//Downloading a zip of a WEB catalog type
			String catalogPath = getLibraryCatalog().getPath();
			// The zip goes to a sibling ".tmpzip" file and is unpacked into the catalog's local
			// path when the download finishes.
			catalogFileDownloadItem = new FileDownloadItem(catalogPath, getLocalTmpZipFile());
			// The temp name carries the catalog version, so a partial file of one version has a
			// different temp path from another version's.
			catalogFileDownloadItem.setTmpFile(new File(String.format("%s-%s.download", catalogFileDownloadItem.getLocalFile().getAbsolutePath(), getLibraryCatalog().getVersion())));
			catalogFileDownloadItem.setChecksum(getLibraryCatalog().getChecksum());
			catalogFileDownloadItem.setSize(getLibraryCatalog().getSize());
			downloadManager.addDownloadItem(catalogFileDownloadItem);
			downloadManager.startDownload();
		} else if (getLibraryCatalog().getLibrary().isCompressedResources() || getLibraryCatalog().getCatalogType().equals(CatalogType.OTHER) || getLibraryCatalog().getCatalogType().equals(CatalogType.PDF) || (getLibraryCatalog().getCatalogType().equals(CatalogType.VIDEO) && getLibraryCatalog().getCatalogVideoType().equals(CatalogVideoType.LOCAL_VIDEO))) {
			// Downloading zip file with resources, or a catalog type with a simple file
			String catalogPath = getLibraryCatalog().getPath();
			catalogFileDownloadItem = new FileDownloadItem(catalogPath, getLibraryCatalog().getLocalFile());
			catalogFileDownloadItem.setTmpFile(new File(String.format("%s-%s.download", catalogFileDownloadItem.getLocalFile().getAbsolutePath(), getLibraryCatalog().getVersion())));
			catalogFileDownloadItem.setChecksum(getLibraryCatalog().getChecksum());
			catalogFileDownloadItem.setSize(getLibraryCatalog().getSize());
			downloadManager.addDownloadItem(catalogFileDownloadItem);
			downloadManager.startDownload();
		} else {
			//Downloading XML files
			FileDownloadManager fileDownloadManager = xmlDownloadManager = new FileDownloadManager(new AbstractFileDownloadManagerListener() {
				
				@Override
				public void downloadFinished() {
					try {
						doDownloadLibraryResources();
					} catch (Exception e) {
						e.printStackTrace();
						if (getDownloadListener() != null)
							getDownloadListener().catalogDownloadError(getLibraryCatalog(), e.getMessage());
					}
				}
				
				@Override
				public void downloadError(String downloadError) {
					if (getDownloadListener() != null)
						getDownloadListener().catalogDownloadError(getLibraryCatalog(), downloadError);
				}

				@Override
				public void downloadFinishedWithNumErrors(int numErrors) {
					// The error count is not passed on; the listener gets a null message.
					if (getDownloadListener() != null)
						getDownloadListener().catalogDownloadError(getLibraryCatalog(), null);
				}
			});
			
			if (getLibraryCatalog().getCatalogType().equals(CatalogType.INTERACTIVE)) {
				//Downloading interactive files (XML)
				String catalogXMLPath = getLibraryCatalog().getPath();
				FileDownloadItem catalogXMLDownloadItem = new FileDownloadItem(catalogXMLPath, getLibraryCatalog().getInteractiveCatalogXMLFile());
				catalogXMLDownloadItem.setTmpFile(new File(getLibraryCatalog().getLocalFile().getAbsolutePath() + ".download"));
				catalogXMLDownloadItem.setChecksum(getLibraryCatalog().getChecksum());
				catalogXMLDownloadItem.setSize(0L);
				fileDownloadManager.addDownloadItem(catalogXMLDownloadItem);
				
				// With expanded page XML, resources are listed in a separate file, so it is
				// fetched along with the catalog XML.
				if (getLibraryCatalog().getLibrary().isExpandPagesXml()) {
					//Downloading interactive downloadable resources file
					String catalogDownloadableResourcesXMLPath = getLibraryCatalog().getDownloadableResourcesPath();
					FileDownloadItem catalogDownloadableResourcesDownloadItem = new FileDownloadItem(catalogDownloadableResourcesXMLPath, getLibraryCatalog().getInteractiveCatalogDownloadableResourcesFile());
					catalogDownloadableResourcesDownloadItem.setTmpFile(new File(getLibraryCatalog().getLocalDownloadableResourcesFile().getAbsolutePath() + ".download"));
					catalogDownloadableResourcesDownloadItem.setChecksum(getLibraryCatalog().getDownloadableResourcesChecksum());
					catalogDownloadableResourcesDownloadItem.setSize(0L);
					fileDownloadManager.addDownloadItem(catalogDownloadableResourcesDownloadItem);
				}
			} else if (getLibraryCatalog().getCatalogType().equals(CatalogType.WEB) && getLibraryCatalog().getCatalogWebType().equals(CatalogWebType.HTML)) {
				//Downloading interactive downloadable resources file
				String catalogDownloadableResourcesXMLPath = getLibraryCatalog().getDownloadableResourcesPath();
				FileDownloadItem catalogDownloadableResourcesDownloadItem = new FileDownloadItem(catalogDownloadableResourcesXMLPath, getLibraryCatalog().getInteractiveCatalogDownloadableResourcesFile());
				catalogDownloadableResourcesDownloadItem.setTmpFile(new File(getLibraryCatalog().getLocalDownloadableResourcesFile().getAbsolutePath() + ".download"));
				catalogDownloadableResourcesDownloadItem.setChecksum(getLibraryCatalog().getDownloadableResourcesChecksum());
				catalogDownloadableResourcesDownloadItem.setSize(0L);
				fileDownloadManager.addDownloadItem(catalogDownloadableResourcesDownloadItem);
			}
			
			// Both managers' items run in this manager; the main manager stays idle until the
			// anonymous downloadFinished fires.
			fileDownloadManager.startDownload();
		}
	}
	
	private File getLocalTmpZipFile() {
		return new File(getLibraryCatalog().getLocalFile().getParentFile(), getLibraryCatalog().getLocalFile().getName() + ".tmpzip");
	}
	
	/**
	 * Runs after the XML pass, so the parsed file must already be on disk. Each resource URL is
	 * "<base URL of the library's remote path>/<catalog id>/<relative path>", e.g. base B, id 42
	 * and "img/a.png" give "B/42/img/a.png".
	 */
	private void doDownloadLibraryResources() throws IOException {
		downloadManager.removeAllDownloadItems();
		
		String baseRemotePath = String.format("%s/%s", URLUtils.getBaseUrl(getLibraryCatalog().getLibrary().getLibraryLoadInfo().getRemotePath()), getLibraryCatalog().getCatalogId());
		//Downloading interactive catalog resources
		DownloadableResourcesSaxParser saxParser = new DownloadableResourcesSaxParser();
		
		// HTML web catalogs and libraries with expanded page XML have a separate resource list;
		// otherwise the catalog XML itself is parsed for resources.
		File downloadableResourcesFile;
		if (getLibraryCatalog().getCatalogType().equals(CatalogType.WEB) && getLibraryCatalog().getCatalogWebType().equals(CatalogWebType.HTML)) {
			downloadableResourcesFile = getLibraryCatalog().getInteractiveCatalogDownloadableResourcesFile();
		} else if (getLibraryCatalog().getLibrary().isExpandPagesXml()) {
			downloadableResourcesFile = getLibraryCatalog().getInteractiveCatalogDownloadableResourcesFile();
		} else {
			downloadableResourcesFile = getLibraryCatalog().getInteractiveCatalogXMLFile();
		}
		
		ArrayList<DownloadableResource> downloadableResources = saxParser.parseDownloadableResources(new FileInputStream(downloadableResourcesFile));
		
		File baseDir = getLibraryCatalog().getLocalBaseDir();
		// For HTML web catalogs the local catalog path is used as the folder that resources go
		// into.
		if (getLibraryCatalog().getCatalogType().equals(CatalogType.WEB) && getLibraryCatalog().getCatalogWebType().equals(CatalogWebType.HTML)) {
			baseDir = getLibraryCatalog().getLocalFile();
		}
		
		for (DownloadableResource downloadableResource : downloadableResources) {
			// Resources not marked required are never downloaded.
			if (downloadableResource.isRequired()) {
				String remotePath = String.format("%s/%s", baseRemotePath, downloadableResource.getRelativePath());
				File localFile = new File(baseDir, downloadableResource.getRelativePath());
				// A relative path such as "../x" that resolves outside the base folder is logged
				// and skipped rather than written.
				if (!isInsideDirectory(baseDir, localFile)) {
					LogUtils.e("Skipping resource outside catalog folder: " + downloadableResource.getRelativePath());
					continue;
				}
				//Si ya existe el archivo lo comprobamos
				if (localFile.exists()) {
					String md5File = MD5Utils.calculateMD5(localFile);
					
					// A local file whose MD5 matches the listed checksum, compared ignoring case,
					// is kept and not queued; a mismatch queues it again.
					if (md5File.equalsIgnoreCase(downloadableResource.getChecksum())) {
						//Omitimos la descarga del archivo porque existe correctamente.
						continue;
					}
				}
				FileDownloadItem downloadItem = new FileDownloadItem(remotePath, localFile);
				downloadItem.setTmpFile(new File(String.format("%s.download", localFile.getAbsolutePath())));
				downloadItem.setChecksum(downloadableResource.getChecksum());
				downloadItem.setSize(downloadableResource.getSize());
				downloadManager.addDownloadItem(downloadItem);
			}
		}
		
		downloadManager.startDownload();
	}
	
	/**
	 * Canonical paths resolve ".." parts and symbolic links before comparing. The separator suffix
	 * stops a sibling with a longer name from matching: base "/a/cat" does not contain
	 * "/a/catalog2/x" but does contain "/a/cat/x". The base folder itself counts as inside. A
	 * failing canonical path throws IOException to the caller.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(basePrefix);
	}
	
	@Override
	public void stopDownload() {
		// The flag is cleared first, so callbacks that arrive during the stop are not forwarded.
		setDownloading(false);
		downloadManager.stopDownloads();
		// Null when no XML-path start has run.
		if (xmlDownloadManager != null) xmlDownloadManager.stopDownloads();
	}
	
	@Override
	public void downloadStarted(int downloadSize) {
		// Each progress callback is forwarded only while downloading, so events after stopDownload
		// are dropped.
		if (isDownloading() && getDownloadListener() != null)
			getDownloadListener().catalogDownloadStarted(getLibraryCatalog(), downloadSize);
	}
	
	@Override
	public void downloadProcessChanged(int currentItem) {
		if (isDownloading() && getDownloadListener() != null)
			getDownloadListener().catalogDownloadProcessChanged(getLibraryCatalog(), currentItem);
	}
	
	@Override
	public void downloadProgressChanged(long totalReaded, long totalSize) {
		if (isDownloading() && getDownloadListener() != null)
			getDownloadListener().catalogDownloadProgressChanged(getLibraryCatalog(), totalReaded, totalSize);
	}
	
	@Override
	public void downloadItemSuccess(FileDownloadItem downloadItem) {
	}
	
	@Override
	public void downloadItemError(FileDownloadItem downloadItem) {
		LogUtils.e("downloadItemError: " + downloadItem.getRemotePath());
	}
	
	@Override
	public void downloadFinished() {
		// Serves the single-file and resource passes; a finish after stopDownload is ignored.
		if (isDownloading()) {
			if ((getLibraryCatalog().getCatalogType().equals(CatalogType.INTERACTIVE) || getLibraryCatalog().getCatalogType().equals(CatalogType.INTERACTIVE_PACKAGE)) && getLibraryCatalog().getLibrary().isCompressedResources()) {
				// This branch neither clears the downloading flag nor notifies the listener here.
				processInteractiveFileOrDirectory(catalogFileDownloadItem.getLocalFile());
			} else {
				if (getLibraryCatalog().getCatalogType().equals(CatalogType.WEB) && getLibraryCatalog().getCatalogWebType().equals(CatalogWebType.WEBZIP)) {
					Zipper zipper = new Zipper();
					// Unpacks the ".tmpzip" file into the catalog's local path.
					zipper.unzip(getLocalTmpZipFile(), getLibraryCatalog().getLocalFile());
				}
				// Cleared before the listener is told, so the listener sees the catalog as no
				// longer downloading.
				setDownloading(false);
				
				processWebZipPaths();
				
				if (getDownloadListener() != null)
					getDownloadListener().catalogDownloadFinished(getLibraryCatalog());
			}
		}
	}
	
	@Override
	public void downloadFinishedWithNumErrors(int numErrors) {
		// Failed items end the download; the listener gets an empty message instead of the count.
		setDownloading(false);
		if (getDownloadListener() != null)
			getDownloadListener().catalogDownloadError(getLibraryCatalog(), "");
	}

	@Override
	public void downloadStopped() {
		// Unlike the progress callbacks, this is forwarded whatever the downloading flag holds.
		if (getDownloadListener() != null)
			getDownloadListener().catalogDownloadStopped(getLibraryCatalog());
	}

	@Override
	public void downloadError(String downloadError) {
		setDownloading(false);
		if (getDownloadListener() != null)
			getDownloadListener().catalogDownloadError(getLibraryCatalog(), downloadError);
	}
}
