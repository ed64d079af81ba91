/*
 * Hashes each URL with MD5Utils and uses the hash as a file name directly under cacheDir; nothing
 * is created or checked on disk, so the directory may not exist yet.
 */
package com.zenmeren.commons.cache;

import com.zenmeren.commons.utils.MD5Utils;

import java.io.File;

/**
 * Maps URLs to files inside a cache directory: the file of a URL is named after the MD5 of the URL,
 * so the same URL always gives the same file. It only names the file; callers download into it or
 * read it.
 */
public class GenericFileCache {

    private File cacheDir;

    public GenericFileCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public File getFileForUrl(String url) {
        return new File(cacheDir, MD5Utils.calculateMD5(url));
    }

}
