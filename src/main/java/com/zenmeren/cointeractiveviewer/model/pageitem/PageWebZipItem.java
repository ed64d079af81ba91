/*
 * Models a web page item delivered as a zip archive and keeps an extracted copy beside it.
 * unzipIfNeeded extracts into a sibling folder and uses the zip's last-modified time, saved in the
 * application cache, to tell whether an existing folder is stale. getHtmlIndexFile then finds the
 * page to load in that folder. setAutoAdaptWithIndexFile inspects that page for a viewport width
 * setting.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplicationCache;
import com.zenmeren.commons.utils.FileUtils;
import com.zenmeren.commons.utils.IOUtils;
import com.zenmeren.commons.utils.Zipper;

import java.io.File;
import java.io.IOException;

public class PageWebZipItem extends BasePageItem {
	private File zipPath;
	private boolean autoAdaptSize;
	private boolean preLoad;
	private boolean enableTransparency;
	private boolean alreadyUnzipped;

	/**
	 * This item type always reports that zooming is not allowed.
	 */
	public boolean allowZoom(){return false;}

	public File getZipPath() {
		return zipPath;
	}

	public void setZipPath(File zipPath) {
		this.zipPath = zipPath;
	}

	public boolean unzipIfNeeded(){

		boolean success = true;
		// The target folder is derived from zipPath, so zipPath must be set before this is called.
		File unzipDir = getUnzipBaseDir();
		//unzipping folder not found
		if(!unzipDir.exists()){
			success = unzip();
		}else{
			//already unzipped, we don't need to check
			if(alreadyUnzipped) return success;

			//re-unzip when the zip changed since the last extraction
			Long checkValue =  COInteractiveViewerApplicationCache.getInstance().getLong(this.getZipKey());

			// A missing cache entry means no extraction of this zip was recorded, so it is
			// extracted again over the existing folder.
			if(checkValue != null) {
				long fileDateModification = zipPath.lastModified();
				// The cached Long is unboxed and compared with the file's current timestamp. Any
				// difference, newer or older, deletes the folder and extracts afresh.
				if(checkValue != fileDateModification){
					FileUtils.deleteDirectory(unzipDir);
					success = unzip();
				}
			} else{
				success = unzip();
			}
		}
		return success;
	}

	private boolean unzip(){
		Zipper zipperApp = new Zipper();
		if(!this.getUnzipBaseDir().exists()){
			this.getUnzipBaseDir().mkdirs();
		}
		// The timestamp is saved only when extraction succeeds, so a failed run leaves no entry
		// and the next call retries.
		boolean success =  zipperApp.unzip(zipPath, getUnzipBaseDir());
		if(success){
			COInteractiveViewerApplicationCache.getInstance().saveLong(getZipKey(), zipPath.lastModified());
		}
		return success;

	}

	private String getZipKey(){
		return String.format("MD5-WEBZIP-%s",zipPath.getAbsolutePath());
	}

	public File getUnzipBaseDir(){
		// The folder is the zip's absolute path plus a suffix, so /data/page.zip becomes
		// /data/page.zip_zip.
		String fileName = String.format("%s_zip", getZipPath().getAbsolutePath());

		
		return new File(fileName);
	}

	public boolean isAutoAdaptSize() {
		return autoAdaptSize;
	}

	public void setAutoAdaptSize(boolean autoAdaptSize) {
		this.autoAdaptSize = autoAdaptSize;
	}

	public boolean isPreLoad() {
		return preLoad;
	}

	public void setPreLoad(boolean preLoad) {
		this.preLoad = preLoad;
	}

	public boolean isEnableTransparency() {
		return enableTransparency;
	}

	public void setEnableTransparency(boolean enableTransparency) {
		this.enableTransparency = enableTransparency;
	}

	public File getHtmlIndexFile(){
		try{
			final File unzipbase = getUnzipBaseDir();
			if(unzipbase == null) {
				return null;
			}
			// Lookup order is index.html, then index.htm, then the first .html file listed, then
			// the first .htm file. listFiles gives no guaranteed order, so with several candidates
			// the pick can vary.
			File file = new File(unzipbase, "index.html");
			if(file.exists()){
				return file;
			}
			file = new File(unzipbase, "index.htm");
			if(file.exists()){
				return file;
			}
			// listFiles returns null when the folder is missing or unreadable, for example before
			// any extraction.
			if(unzipbase.listFiles() == null){
				return null;
			}
			//search an html
			for(File f : unzipbase.listFiles()){
				if(f.getName().endsWith(".html")){
					return f;
				}
			}
			//search an htm
			for(File f : unzipbase.listFiles()){
				if(f.getName().endsWith(".htm")){
					return f;
				}
			}
		
			
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		return null;
	} 

	public void setAutoAdaptWithIndexFile(){
		File index = getHtmlIndexFile();
		if(index == null || !index.exists()){
			return;
		}
		String indexString = "";
		try {
			//we read the file
			indexString = new String(IOUtils.readFile(index));
			// Only a viewport meta tag written with this exact attribute order and quoting
			// switches autoAdaptSize on. The method never turns it off, and a read failure leaves
			// it unchanged.
			if(indexString.contains("name=\"viewport\" content=\"width")){
				this.autoAdaptSize = true;
			}
		} catch (IOException e) {
		}
	}
}
