/*
 * Describes where a library comes from, maps it to folders on the device and hands itself to the
 * downloaders that fetch it. The static factories, or createFromApplicationExtras reading the
 * manifest meta-data, set the type and source fields. getLibraryKey turns the id or source path
 * into the folder name that every path method builds on. getCachedLibrary parses the cached
 * library XML lazily and reuses the result while the file's stamp stays the same, guarded by the
 * object's lock together with clearCacheInfo. The initial-package methods seed that cache from
 * assets or the SD card, and the Parcelable code copies every setting except the parsed library.
 */
package com.zenmeren.cointeractiveviewer.model.library;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeren.cointeractiveviewer.COInteractiveConstants;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.downloader.catalog.BaseLibraryCatalogDownloader;
import com.zenmeren.cointeractiveviewer.downloader.catalog.LocalLibraryCatalogDownloader;
import com.zenmeren.cointeractiveviewer.downloader.catalog.RemoteLibraryCatalogDownloader;
import com.zenmeren.cointeractiveviewer.downloader.library.BaseLibraryDownloader;
import com.zenmeren.cointeractiveviewer.downloader.library.LocalLibraryDownloader;
import com.zenmeren.cointeractiveviewer.downloader.library.RemoteLibraryDownloader;
import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.parser.dom.CDSConfigParser;
import com.zenmeren.commons.utils.FileUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.MD5Utils;
import com.zenmeren.commons.utils.ParcelableUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.commons.utils.URLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Says where a library comes from and where its files live on this device.
 * <p/>
 * Types: REMOTE_LIBRARY_ID (a library id plus the URL of its library XML), ABSOLUTE_URL (only the URL
 * of the library XML, id optional), FILE_SHARING (a library XML file on this device, e.g. one pushed
 * through the sync server to &lt;appDataDir&gt;/sync_&lt;id&gt;/&lt;id&gt;-library.xml), LOCAL_CDS (a local
 * library XML plus a local CDS config file) and REMOTE_CDS (a library XML URL plus a CDS config URL and
 * the CDS base URL). Catalog and resource paths in a library XML are relative to the library XML: to
 * its base URL for the remote types, to its folder for the local ones.
 * <p/>
 * On disk: the copy of the library XML is &lt;appDataDir&gt;/480Libraries/&lt;key&gt;/&lt;key&gt;-library.xml,
 * beside the resources and catalogs folders that Library and LibraryCatalog place in the same
 * library folder; the key is the library id, or the MD5 of the library's path when it has no id.
 */
public class LibraryLoadInfo implements Parcelable {

	/** CDS service with the user's valid publications, relative to the CDS base URL */
	private static final String CDS_LIST_VALID_APPLICATION_PUBLICATIONS_PATH = "coicds-list-valid-application-publications";

	/**
	 * processPassword compares this case-insensitively with passwordAlgorithm, so "md5" also
	 * selects hashing.
	 */
	private static final String CDS_PASSWORD_ALGORITHM_MD5 = "MD5";

	/**
	 * Held by whoever unpacks the packed library and its first catalog on a first run, so only one
	 * such unpacking runs at a time.
	 */
	public static final Object INITIAL_PACKAGE_LOCK = new Object();

	/**
	 * The type decides which branch isLocal, useCDS and processCatalogPath take. It has no setter
	 * and is set only by a constructor or readFromParcel.
	 */
	private LibraryLoadInfoType type;
	private String libraryId;
	/**
	 * The URL of the library XML for the remote types; the local factories leave it null.
	 */
	private String remotePath;
	/**
	 * The library XML on the device for FILE_SHARING and LOCAL_CDS; relative catalog paths are
	 * resolved against its folder.
	 */
	private File localFile;

	/**
	 * For LOCAL_CDS this is the absolute path of the config file; for REMOTE_CDS it is whatever
	 * the caller passed, and null when built from the manifest.
	 */
	private String cdsConfigPath;
	private String cdsBaseUrl;
	private boolean cdsUsesDefaultUsername;
	private String passwordAlgorithm;

	/** asset names of the initial package bundled with the app */
	private String initialLoadLibraryXML;
	private String initialLoadLibraryResources;
	private String initialLoadCatalog;

	/** the same initial package, on the SD card */
	private boolean allowSdcardLoad;
	private String sdcardLoadLibraryXML;
	private String sdcardLoadLibraryResources;
	private String sdcardLoadCatalog;

	private String initialFolderId;

	/** library parsed from the cached XML (not parcelled), and the stamp of the file it came from */
	private Library cachedLibrary;
	/**
	 * Modification time and length of the XML when it was last parsed; getCachedLibrary parses
	 * again when either differs.
	 */
	private long cachedLibraryFileModified;
	private long cachedLibraryFileLength;

	/**
	 * Only CREATOR uses this constructor, just before readFromParcel fills every field.
	 */
	private LibraryLoadInfo() {
	}

	private LibraryLoadInfo(LibraryLoadInfoType type, String libraryId) {
		this.type = type;
		this.libraryId = libraryId;
	}

	/* Factories */

	public static LibraryLoadInfo localLibraryWithPath(File localFile, String libraryId) {
		LibraryLoadInfo libraryLoadInfo = new LibraryLoadInfo(LibraryLoadInfoType.FILE_SHARING, libraryId);
		libraryLoadInfo.localFile = localFile;
		return libraryLoadInfo;
	}

	/**
	 * Note the argument order: the id comes first here, while remoteLibraryWithPath takes the path
	 * first.
	 */
	public static LibraryLoadInfo remoteLibraryWithIdAndRemotePath(String libraryId, String remotePath) {
		LibraryLoadInfo libraryLoadInfo = new LibraryLoadInfo(LibraryLoadInfoType.REMOTE_LIBRARY_ID, libraryId);
		libraryLoadInfo.remotePath = remotePath;
		return libraryLoadInfo;
	}

	public static LibraryLoadInfo remoteLibraryWithPath(String remotePath, String libraryId) {
		LibraryLoadInfo libraryLoadInfo = new LibraryLoadInfo(LibraryLoadInfoType.ABSOLUTE_URL, libraryId);
		libraryLoadInfo.remotePath = remotePath;
		return libraryLoadInfo;
	}

	/**
	 * The CDS config file, when it exists, fills the CDS data; a library id given here wins over the
	 * config's.
	 */
	public static LibraryLoadInfo localCdsLibraryWithFile(File localFile, File cdsConfigFile, String libraryId) {
		LibraryLoadInfo libraryLoadInfo = new LibraryLoadInfo(LibraryLoadInfoType.LOCAL_CDS, libraryId);
		libraryLoadInfo.localFile = localFile;
		// The path is recorded even when the file is missing, so the load info always keeps the
		// path it was given.
		libraryLoadInfo.cdsConfigPath = cdsConfigFile.getAbsolutePath();
		if (cdsConfigFile.exists()) {
			try {
				// A config that fails to parse is only logged, and the load info is returned with
				// whatever fields the parser managed to fill.
				CDSConfigParser.fillLibraryLoadInfoWithCDSConfig(cdsConfigFile, libraryLoadInfo);
			} catch (Exception e) {
				LogUtils.e(e);
			}
			// The parser may replace the id, so the caller's id is put back; a null argument keeps
			// the config's id.
			if (libraryId != null) {
				libraryLoadInfo.libraryId = libraryId;
			}
		}
		return libraryLoadInfo;
	}

	public static LibraryLoadInfo remoteCdsLibraryWithPath(String remotePath, String cdsConfigPath, String cdsBaseUrl, String libraryId) {
		LibraryLoadInfo libraryLoadInfo = new LibraryLoadInfo(LibraryLoadInfoType.REMOTE_CDS, libraryId);
		libraryLoadInfo.remotePath = remotePath;
		libraryLoadInfo.cdsConfigPath = cdsConfigPath;
		libraryLoadInfo.cdsBaseUrl = cdsBaseUrl;
		return libraryLoadInfo;
	}

	/**
	 * Builds the load info of the application's own library from the manifest meta-data. With
	 * CDS_BASE_URL and CDS_LIBRARY_ID it is a REMOTE_CDS library at LIBRARY_URL; otherwise LIBRARY_URL
	 * gives a REMOTE_LIBRARY_ID library (ABSOLUTE_URL when there is no LIBRARY_ID); without any URL it
	 * is the FILE_SHARING library that the sync server receives for LIBRARY_ID.
	 */
	public static LibraryLoadInfo createFromApplicationExtras(Context context) throws PackageManager.NameNotFoundException {
		// A missing package throws NameNotFoundException to the caller; nothing is caught here.
		ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		// An empty Bundle stands in when the app has no meta-data, so every lookup below returns
		// null or false instead of failing.
		Bundle bundle = ai.metaData != null ? ai.metaData : new Bundle();

		String libraryId = bundle.getString(COInteractiveConstants.METADATA_LIBRARY_ID);
		String libraryUrl = bundle.getString(COInteractiveConstants.METADATA_LIBRARY_URL);
		String cdsBaseUrl = bundle.getString("CDS_BASE_URL");
		String cdsLibraryId = bundle.getString("CDS_LIBRARY_ID");

		LibraryLoadInfo libraryLoadInfo;
		// Both CDS keys are needed. CDS_LIBRARY_ID then becomes the id and LIBRARY_ID is not used,
		// and a missing LIBRARY_URL leaves remotePath null.
		if (!StringUtils.isEmpty(cdsBaseUrl) && !StringUtils.isEmpty(cdsLibraryId)) {
			libraryLoadInfo = remoteCdsLibraryWithPath(libraryUrl, null, cdsBaseUrl, cdsLibraryId);
		} else if (!StringUtils.isEmpty(libraryUrl)) {
			libraryLoadInfo = StringUtils.isEmpty(libraryId) ? remoteLibraryWithPath(libraryUrl, null) : remoteLibraryWithIdAndRemotePath(libraryId, libraryUrl);
		} else {
			// This branch runs only without LIBRARY_URL, and LIBRARY_ID names both the folder and
			// the file. For example, id lib1 gives <appDataDir>/sync_lib1/lib1-library.xml, the
			// same folder that getLibraryLocalSyncBaseDir returns.
			File syncLibraryFile = new File(COInteractiveViewerApplication.getInstance().getAppDataDir(), String.format("sync_%s/%s-library.xml", libraryId, libraryId));
			libraryLoadInfo = localLibraryWithPath(syncLibraryFile, libraryId);
		}

		// Applied whatever the type; getBoolean gives false when the key is missing.
		libraryLoadInfo.cdsUsesDefaultUsername = bundle.getBoolean("CDS_USES_DEFAULT_USERNAME");
		libraryLoadInfo.passwordAlgorithm = bundle.getString(COInteractiveConstants.METADATA_PASSWORD_ALGORITHM);

		// Empty values become null, so the null checks in the initial-package methods treat them
		// as absent.
		libraryLoadInfo.initialLoadLibraryXML = emptyToNull(bundle.getString(COInteractiveConstants.METADATA_INITIAL_LOAD_LIBRARY_XML));
		libraryLoadInfo.initialLoadLibraryResources = emptyToNull(bundle.getString(COInteractiveConstants.METADATA_INITIAL_LOAD_LIBRARY_RESOURCES));
		libraryLoadInfo.initialLoadCatalog = emptyToNull(bundle.getString(COInteractiveConstants.METADATA_INITIAL_LOAD_CATALOG));

		libraryLoadInfo.allowSdcardLoad = bundle.getBoolean(COInteractiveConstants.METADATA_ALLOW_SDCARD_LOAD);
		libraryLoadInfo.sdcardLoadLibraryXML = emptyToNull(bundle.getString(COInteractiveConstants.METADATA_SDCARD_LOAD_LIBRARY_XML));
		libraryLoadInfo.sdcardLoadLibraryResources = emptyToNull(bundle.getString(COInteractiveConstants.METADATA_SDCARD_LOAD_LIBRARY_RESOURCES));
		libraryLoadInfo.sdcardLoadCatalog = emptyToNull(bundle.getString(COInteractiveConstants.METADATA_SDCARD_LOAD_CATALOG));

		// In library mode CATALOG_ID names the folder the library screen starts in.
		libraryLoadInfo.initialFolderId = emptyToNull(bundle.getString(COInteractiveConstants.METADATA_CATALOG_ID));

		return libraryLoadInfo;
	}

	private static String emptyToNull(String value) {
		return StringUtils.isEmpty(value) ? null : value;
	}

	/* Getters/Setters */

	public LibraryLoadInfoType getType() {
		return type;
	}

	public String getLibraryId() {
		return libraryId;
	}

	public void setLibraryId(String libraryId) {
		this.libraryId = libraryId;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public File getLocalFile() {
		return localFile;
	}

	public String getCdsConfigPath() {
		return cdsConfigPath;
	}

	public String getCdsBaseUrl() {
		return cdsBaseUrl;
	}

	public void setCdsBaseUrl(String cdsBaseUrl) {
		this.cdsBaseUrl = cdsBaseUrl;
	}

	public boolean isCdsUsesDefaultUsername() {
		return cdsUsesDefaultUsername;
	}

	public void setCdsUsesDefaultUsername(boolean cdsUsesDefaultUsername) {
		this.cdsUsesDefaultUsername = cdsUsesDefaultUsername;
	}

	public String getPasswordAlgorithm() {
		return passwordAlgorithm;
	}

	public void setPasswordAlgorithm(String passwordAlgorithm) {
		this.passwordAlgorithm = passwordAlgorithm;
	}

	public String getInitialFolderId() {
		return initialFolderId;
	}

	/**
	 * Title of the cached library, or null while there is none.
	 */
	public String getLibraryTitle() {
		Library library = getCachedLibrary();
		return library != null ? library.getTitle() : null;
	}

	/**
	 * Image of the cached library, or null while there is none.
	 */
	public ImageContainer getLibraryImage() {
		Library library = getCachedLibrary();
		return library != null ? library.getLibraryImageContainer() : null;
	}

	/* Files */

	private boolean isLocal() {
		// A null type matches neither constant and so counts as remote.
		return LibraryLoadInfoType.FILE_SHARING.equals(type) || LibraryLoadInfoType.LOCAL_CDS.equals(type);
	}

	/**
	 * Names the library's folders: the library id, or, for a library without id, the MD5 of where
	 * its XML comes from.
	 */
	private String getLibraryKey() {
		// The key follows libraryId, so calling setLibraryId later moves every folder this class
		// derives.
		if (!StringUtils.isEmpty(libraryId)) {
			return libraryId;
		}
		// Without an id the key hashes remotePath, or else localFile's absolute path, so one of
		// the two must be set.
		return MD5Utils.calculateMD5(remotePath != null ? remotePath : localFile.getAbsolutePath());
	}

	/**
	 * &lt;appDataDir&gt;/480Libraries/&lt;key&gt;: the same folder as Library.getLocalDir() when the XML's
	 * library id is the load info's.
	 */
	public File getLibraryLocalCacheBaseDir() {
		return new File(Library.getLibrariesLocalResourcesDir(), getLibraryKey());
	}

	public File getLibraryXMLFile() {
		return new File(getLibraryLocalCacheBaseDir(), String.format("%s-library.xml", getLibraryKey()));
	}

	/**
	 * &lt;appDataDir&gt;/sync_&lt;key&gt;: where the sync server puts a shared library and its files.
	 */
	public File getLibraryLocalSyncBaseDir() {
		return new File(COInteractiveViewerApplication.getInstance().getAppDataDir(), String.format("sync_%s", getLibraryKey()));
	}

	/**
	 * Deletes everything this library keeps on the device: its library folder (cached XML,
	 * resources, catalogs) and its sync folder. Files outside the app's data folder, such as a local
	 * library XML on the SD card, are left alone.
	 */
	public void removeLocalFiles() {
		Library library = getCachedLibrary();
		if (library != null) {
			// The library's own folder is removed first, because it follows the id inside the XML,
			// which can differ from this load info's key.
			FileUtils.deleteDirectory(library.getLocalDir(), true);
		}
		FileUtils.deleteDirectory(getLibraryLocalCacheBaseDir(), true);
		FileUtils.deleteDirectory(getLibraryLocalSyncBaseDir(), true);
		// Once the XML is deleted, getCachedLibrary would find no file anyway; clearing here also
		// drops the instance straight away.
		clearCacheInfo();
	}

	/**
	 * Forgets the library parsed in memory, so the next getCachedLibrary parses the XML again.
	 */
	public synchronized void clearCacheInfo() {
		// Synchronized with getCachedLibrary, which reads and writes the same field.
		cachedLibrary = null;
	}

	/**
	 * Turns a path from the library XML into the path the downloaders read: a URL stays as it is;
	 * for the remote types a relative path hangs from the library XML's base URL, for the local types
	 * from the library XML's folder.
	 */
	public String processCatalogPath(String path) {
		// A full http or https URL is returned untouched for every type.
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		if (isLocal()) {
			File file = new File(path);
			// An absolute path, or a local type with no localFile, is returned as given.
			if (file.isAbsolute() || localFile == null) {
				return path;
			}
			// For example, localFile /sdcard/lib/lib1-library.xml and path cats/c1.zip give
			// /sdcard/lib/cats/c1.zip.
			return new File(localFile.getAbsoluteFile().getParentFile(), path).getAbsolutePath();
		} else {
			// A remote load info without a URL has nothing to resolve against, so the path is
			// returned as given.
			if (remotePath == null) {
				return path;
			}
			String relativePath = path;
			// Leading slashes are stripped so the join below adds exactly one. For example,
			// "//cats/c1.zip" becomes "cats/c1.zip" and ends up as <base>/cats/c1.zip.
			while (relativePath.startsWith("/")) {
				relativePath = relativePath.substring(1);
			}
			return String.format("%s/%s", URLUtils.getBaseUrl(remotePath), relativePath);
		}
	}

	/* Workers */

	/**
	 * A local or remote downloader by type, holding this load info and the cached library as the
	 * old library to compare versions with.
	 */
	public BaseLibraryDownloader getLibraryDownloader() {
		// Each call builds a new downloader, and getCachedLibrary may parse the cached XML to
		// supply the old library.
		BaseLibraryDownloader libraryDownloader = isLocal() ? new LocalLibraryDownloader() : new RemoteLibraryDownloader();
		libraryDownloader.setLibraryLoadInfo(this);
		libraryDownloader.setLibraryOld(getCachedLibrary());
		return libraryDownloader;
	}

	public BaseLibraryCatalogDownloader getCatalogDownloaderForCatalog(LibraryCatalog libraryCatalog) {
		// Uses the same local or remote choice as getLibraryDownloader, based on the type.
		BaseLibraryCatalogDownloader catalogDownloader = isLocal() ? new LocalLibraryCatalogDownloader() : new RemoteLibraryCatalogDownloader();
		catalogDownloader.setLibraryCatalog(libraryCatalog);
		catalogDownloader.setLibraryLoadInfo(this);
		return catalogDownloader;
	}

	/* Cached library */

	public boolean hasCachedLibrary() {
		return getCachedLibrary() != null;
	}

	/**
	 * The library parsed from the cached library XML, or null when there is none or it can't be
	 * parsed. The same instance is returned until clearCacheInfo or until the XML file changes.
	 */
	public synchronized Library getCachedLibrary() {
		File libraryXMLFile = getLibraryXMLFile();
		// A missing file also drops the parsed library, so an XML deleted from elsewhere is
		// noticed at the next call.
		if (!libraryXMLFile.exists()) {
			cachedLibrary = null;
			return null;
		}
		// Parses again when nothing is held or the file's stamp changed. For example, a new
		// download of the same length but with a later modification time still counts as changed.
		if (cachedLibrary == null || cachedLibraryFileModified != libraryXMLFile.lastModified() || cachedLibraryFileLength != libraryXMLFile.length()) {
			// The stamp is stored before parsing. If parsing yields null, cachedLibrary stays null
			// and the next call tries again.
			cachedLibraryFileModified = libraryXMLFile.lastModified();
			cachedLibraryFileLength = libraryXMLFile.length();
			cachedLibrary = COInteractiveViewerApplication.getInstance().getInfoLibraryParser().parseLibraryDataWithLibraryLoadInfo(libraryXMLFile, this);
		}
		return cachedLibrary;
	}

	/**
	 * Downloaded catalogs of the cached library among the valid ones, folders left out.
	 */
	public ArrayList<LibraryCatalog> getDownloadedCatalogsAndValid() {
		ArrayList<LibraryCatalog> catalogs = new ArrayList<LibraryCatalog>();
		Library library = getCachedLibrary();
		if (library != null) {
			for (LibraryCatalog libraryCatalog : library.getAllDescendantCatalogsNotFolder()) {
				// Only catalogs flagged as downloaded are kept; the list is new on each call and
				// empty when no library is cached.
				if (libraryCatalog.isDownloaded()) {
					catalogs.add(libraryCatalog);
				}
			}
		}
		return catalogs;
	}

	/* Initial package */

	/**
	 * A SD card path of the initial package, when SD card load is allowed; relative paths hang from
	 * the external storage folder.
	 */
	private File getSdcardFile(String path) {
		// Returns null both when SD card load is off and when no path is configured.
		if (!allowSdcardLoad || path == null) {
			return null;
		}
		File file = new File(path);
		// For example, pkg/library.xml becomes <external storage>/pkg/library.xml, while
		// /mnt/x/library.xml is used as it is.
		return file.isAbsolute() ? file : new File(Environment.getExternalStorageDirectory(), path);
	}

	private File getExistingSdcardFile(String path) {
		File file = getSdcardFile(path);
		return file != null && file.exists() ? file : null;
	}

	public boolean hasInitialLibraryXML() {
		return getInitialLibraryXML() != null;
	}

	/**
	 * The initial library XML: its SD card path when it is there, otherwise its asset name, or null.
	 */
	public String getInitialLibraryXML() {
		File sdcardLibraryXML = getExistingSdcardFile(sdcardLoadLibraryXML);
		// An existing SD card file wins over the asset. A configured SD path whose file is missing
		// falls back to the asset name.
		return sdcardLibraryXML != null ? sdcardLibraryXML.getAbsolutePath() : initialLoadLibraryXML;
	}

	/**
	 * Copies the initial library XML to the cached library XML and unpacks its resources (an assets
	 * zip, or a SD card folder or zip) into the library's resources folder. On success the library
	 * counts as completely downloaded.
	 */
	public boolean processInitialLibraryPackage(Context context) {
		File sdcardLibraryXML = getExistingSdcardFile(sdcardLoadLibraryXML);
		// There is nothing to unpack without one of the two XML sources.
		if (sdcardLibraryXML == null && initialLoadLibraryXML == null) {
			return false;
		}

		// Built before the copy, so its old library is whatever was cached before; it is replaced
		// below once the new copy has been parsed.
		BaseLibraryDownloader libraryDownloader = getLibraryDownloader();
		InputStream is = null;
		try {
			is = sdcardLibraryXML != null ? new FileInputStream(sdcardLibraryXML) : context.getAssets().open(initialLoadLibraryXML);
			// The downloader writes the stream to the cached library XML path. A false result ends
			// the method here, and finally closes the stream.
			if (!libraryDownloader.processInitialLibraryXMLFileWithTargetFile(is, getLibraryXMLFile())) {
				return false;
			}
			// Closed early and set to null, so finally does not close it twice and the variable
			// can hold the resources stream next.
			is.close();
			is = null;

			// Forces a fresh parse even if the new copy's modification time and length equal the
			// old stamp.
			clearCacheInfo();
			Library library = getCachedLibrary();
			// A copy that doesn't parse fails the whole package before any resources are unpacked.
			if (library == null) {
				return false;
			}
			libraryDownloader.setLibraryOld(library);

			boolean result = true;
			// An SD card XML takes its resources only from the SD card, and an asset XML only from
			// the assets. With no resources configured, result stays true.
			if (sdcardLibraryXML != null) {
				File sdcardResources = getExistingSdcardFile(sdcardLoadLibraryResources);
				// A folder is handed over as a folder; any other existing path is read as a packed
				// file.
				if (sdcardResources != null && sdcardResources.isDirectory()) {
					result = libraryDownloader.processInitialLibraryResourcesDir(sdcardResources);
				} else if (sdcardResources != null) {
					is = new FileInputStream(sdcardResources);
					result = libraryDownloader.processInitialLibraryResourcesFile(is);
				}
			} else if (initialLoadLibraryResources != null) {
				is = context.getAssets().open(initialLoadLibraryResources);
				result = libraryDownloader.processInitialLibraryResourcesFile(is);
			}

			if (result) {
				// The library is marked only when the resources step succeeded as well.
				library.setIsCompletelyDownloaded(true);
			}
			return result;
		} catch (IOException e) {
			LogUtils.e(e);
			return false;
		} finally {
			closeQuietly(is);
		}
	}

	public boolean hasInitialLoadCatalog() {
		// True when either source is configured and, for the SD card, the file exists.
		return initialLoadCatalog != null || getExistingSdcardFile(sdcardLoadCatalog) != null;
	}

	/**
	 * Unpacks the initial catalog (a SD card file or folder, else an assets zip) into the catalog's
	 * folder and marks it downloaded.
	 */
	public boolean processInitialCatalog(Context context, LibraryCatalog libraryCatalog) {
		BaseLibraryCatalogDownloader catalogDownloader = getCatalogDownloaderForCatalog(libraryCatalog);
		boolean result = false;
		File sdcardCatalog = getExistingSdcardFile(sdcardLoadCatalog);
		// The SD card catalog wins and is handed over as a file or folder; the catalog folder is
		// not created here for it.
		if (sdcardCatalog != null) {
			result = catalogDownloader.processInteractiveFileOrDirectory(sdcardCatalog);
		} else if (initialLoadCatalog != null) {
			File libraryCatalogBaseDir = libraryCatalog.getLocalBaseDir();
			// The asset zip is unpacked into the catalog folder, so the folder must exist first.
			// If it can't be made, result stays false.
			if (libraryCatalogBaseDir.exists() || libraryCatalogBaseDir.mkdirs()) {
				InputStream is = null;
				try {
					is = context.getAssets().open(initialLoadCatalog);
					result = catalogDownloader.processInteractiveFileInitialLoad(is);
				} catch (IOException e) {
					LogUtils.e(e);
				} finally {
					closeQuietly(is);
				}
			}
		}
		if (result) {
			// Only a successful unpack marks the catalog as downloaded.
			libraryCatalog.setIsDownloaded(true);
		}
		return result;
	}

	/**
	 * Close errors are only logged, so they never replace the caller's result.
	 */
	private static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				LogUtils.e(e);
			}
		}
	}

	/* CDS */

	public boolean useCDS() {
		// A null type counts as no CDS.
		return LibraryLoadInfoType.LOCAL_CDS.equals(type) || LibraryLoadInfoType.REMOTE_CDS.equals(type);
	}

	/**
	 * No configuration (meta-data, libraries file or CDS config) names a strict mode, so the valid
	 * publications of the user are always asked for.
	 */
	public boolean isCdsStrict() {
		return false;
	}

	/**
	 * The password as the CDS expects it: MD5 hex with the MD5 algorithm, as it is otherwise. Null
	 * (the default user) stays null.
	 */
	public String processPassword(String password) {
		// For example, with passwordAlgorithm "Md5" the password is replaced by its MD5. With a
		// null or any other algorithm it passes through unchanged.
		if (password != null && CDS_PASSWORD_ALGORITHM_MD5.equalsIgnoreCase(passwordAlgorithm)) {
			return MD5Utils.calculateMD5(password);
		}
		return password;
	}

	public String getListValidApplicationPublicationsPath() {
		return CDS_LIST_VALID_APPLICATION_PUBLICATIONS_PATH;
	}

	/* Parcelable */

	public static final Parcelable.Creator<LibraryLoadInfo> CREATOR = new Parcelable.Creator<LibraryLoadInfo>() {

		@Override
		public LibraryLoadInfo createFromParcel(Parcel in) {
			// Starts from the private empty constructor; readFromParcel then sets every parcelled
			// field.
			LibraryLoadInfo libraryLoadInfo = new LibraryLoadInfo();
			libraryLoadInfo.readFromParcel(in);
			return libraryLoadInfo;
		}

		@Override
		public LibraryLoadInfo[] newArray(int size) {
			return new LibraryLoadInfo[size];
		}
	};

	/**
	 * The write order must match readFromParcel. The cached library does not travel: the receiver
	 * parses the cached XML again.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The enum travels as its name. A null type is written as a null string and read back as
		// null.
		dest.writeString(type != null ? type.name() : null);
		dest.writeString(libraryId);
		dest.writeString(remotePath);
		// A File travels as its path string and is rebuilt with new File when read.
		dest.writeString(localFile != null ? localFile.getPath() : null);
		dest.writeString(cdsConfigPath);
		dest.writeString(cdsBaseUrl);
		ParcelableUtils.encodeBoolean(dest, cdsUsesDefaultUsername);
		dest.writeString(passwordAlgorithm);
		dest.writeString(initialLoadLibraryXML);
		dest.writeString(initialLoadLibraryResources);
		dest.writeString(initialLoadCatalog);
		ParcelableUtils.encodeBoolean(dest, allowSdcardLoad);
		dest.writeString(sdcardLoadLibraryXML);
		dest.writeString(sdcardLoadLibraryResources);
		dest.writeString(sdcardLoadCatalog);
		dest.writeString(initialFolderId);
	}

	protected void readFromParcel(Parcel in) {
		String typeName = in.readString();
		// valueOf throws IllegalArgumentException when the name matches no LibraryLoadInfoType
		// constant.
		type = typeName != null ? LibraryLoadInfoType.valueOf(typeName) : null;
		libraryId = in.readString();
		remotePath = in.readString();
		String localPath = in.readString();
		localFile = localPath != null ? new File(localPath) : null;
		cdsConfigPath = in.readString();
		cdsBaseUrl = in.readString();
		cdsUsesDefaultUsername = ParcelableUtils.decodeBoolean(in);
		passwordAlgorithm = in.readString();
		initialLoadLibraryXML = in.readString();
		initialLoadLibraryResources = in.readString();
		initialLoadCatalog = in.readString();
		allowSdcardLoad = ParcelableUtils.decodeBoolean(in);
		sdcardLoadLibraryXML = in.readString();
		sdcardLoadLibraryResources = in.readString();
		sdcardLoadCatalog = in.readString();
		initialFolderId = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to flag.
		return 0;
	}
}
