/*
 * Holds what FileDownloadManager needs for one file: where it comes from, where it lands, the
 * temporary file used while writing, and the optional checks and size.
 */
package com.zenmeren.commons.downloader;

import java.io.File;

/**
 * One file for FileDownloadManager: the URL to fetch, the local file it ends in, the temporary file
 * it is written to first (the local path plus ".download" unless set), and optionally its MD5
 * checksum (hex) and its size in bytes.
 */
public class FileDownloadItem {

    private String remotePath;
    private File localFile;
    /**
     * Null until setTmpFile is called; getTmpFile then derives the name from localFile.
     */
    private File tmpFile;
    private String checksum;
    /**
     * A Long so that null can mean an unknown size.
     */
    private Long size;

    public FileDownloadItem(String remotePath, File localFile) {
        this.remotePath = remotePath;
        this.localFile = localFile;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public File getLocalFile() {
        return localFile;
    }

    public File getTmpFile() {
        // The path is derived again on every call. For example, /data/x/book.zip gives
        // /data/x/book.zip.download.
        return (tmpFile != null) ? tmpFile : new File(localFile.getAbsolutePath() + ".download");
    }

    public void setTmpFile(File tmpFile) {
        this.tmpFile = tmpFile;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * @return the size in bytes, or null when not known
     */
    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

}
