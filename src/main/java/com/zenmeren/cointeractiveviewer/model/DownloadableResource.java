/*
 * Plain data holder filled field by field through setters and read by the code that downloads and
 * checks resources; nothing is validated here.
 */
package com.zenmeren.cointeractiveviewer.model;

import java.util.List;

/**
 * A file to fetch beside a library or catalog: absolutePath is where it is downloaded from,
 * relativePath where it goes under the local base dir, checksum the expected MD5. size stays null
 * when not given; pages lists the ids of the pages that need it (null for none).
 */
public class DownloadableResource {
	private String checksum;
	private String relativePath;
	private String absolutePath;
	private Long size;
	/**
	 * false when never set.
	 */
	private boolean required;
	private List<String> pages;


	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public Long getSize() {
		return size;
	}

	/**
	 * Takes a primitive long, so a size once given cannot be cleared back to null.
	 */
	public void setSize(long size) {
		this.size = size;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public List<String> getPages() {
		return pages;
	}

	/**
	 * Keeps the given list itself, so later changes to that list show through getPages.
	 */
	public void setPages(List<String> pages) {
		this.pages = pages;
	}
}
