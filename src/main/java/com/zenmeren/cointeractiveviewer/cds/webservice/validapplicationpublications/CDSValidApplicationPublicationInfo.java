/*
 * Decides whether a library catalog is open to the application, using a list of entries that pair
 * a publication id with a recursive flag. A catalog passes when its own id matches any entry,
 * whatever the flag. Otherwise its ancestors are walked upward, and an ancestor that matches an
 * entry with the flag set lets everything beneath it pass. Equality and hash code cover both
 * fields.
 */
package com.zenmeren.cointeractiveviewer.cds.webservice.validapplicationpublications;

import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;

import java.util.ArrayList;

public class CDSValidApplicationPublicationInfo {
	private String publicationId;
	private boolean recursive;
	
	public CDSValidApplicationPublicationInfo(String publicationId, boolean recursive) {
		this.publicationId = publicationId;
		this.recursive = recursive;
	}
	
	public String getPublicationId() {
		return publicationId;
	}
	
	public void setPublicationId(String publicationId) {
		this.publicationId = publicationId;
	}
	
	public boolean isRecursive() {
		return recursive;
	}
	
	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}
	
	/**
	 * Example: take catalog C under B under A, with entries {B,false} and {A,true}. C has no
	 * entry, B matches but is not recursive, and A is recursive, so the result is true. With only
	 * {B,false} the result is false.
	 */
	public static boolean isCatalogValidWithInfoArray(LibraryCatalog libraryCatalog, ArrayList<CDSValidApplicationPublicationInfo> validApplicationPublicationInfos) {
		CDSValidApplicationPublicationInfo publicationInfo = getValidApplicationInfoForCatalogId(libraryCatalog.getCatalogId(), validApplicationPublicationInfos);
		if (publicationInfo != null) return true;
		
		if (libraryCatalog.getParentCatalog() != null) return isFolderValidAndRecursive(libraryCatalog.getParentCatalog(), validApplicationPublicationInfos);
		return false;
	}
	
	private static boolean isFolderValidAndRecursive(LibraryCatalog libraryCatalog, ArrayList<CDSValidApplicationPublicationInfo> validApplicationPublicationInfos) {
		CDSValidApplicationPublicationInfo publicationInfo = getValidApplicationInfoForCatalogId(libraryCatalog.getCatalogId(), validApplicationPublicationInfos);
		if (publicationInfo != null && publicationInfo.isRecursive()) return true;
		
		if (libraryCatalog.getParentCatalog() == null) return false;
		return isFolderValidAndRecursive(libraryCatalog.getParentCatalog(), validApplicationPublicationInfos);
	}

	/**
	 * Scans in list order and returns the first entry whose id equals catalogId, or null when
	 * there is none or the list is empty. If an id appears twice, only the earlier entry's
	 * recursive flag counts.
	 */
	private static CDSValidApplicationPublicationInfo getValidApplicationInfoForCatalogId(String catalogId, ArrayList<CDSValidApplicationPublicationInfo> validApplicationPublicationInfos) {
		for (CDSValidApplicationPublicationInfo info : validApplicationPublicationInfos) {
			if (info.getPublicationId().equals(catalogId)) return info;
		}
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((publicationId == null) ? 0 : publicationId.hashCode());
		result = prime * result + (recursive ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		CDSValidApplicationPublicationInfo other = (CDSValidApplicationPublicationInfo)obj;
		if (publicationId == null) {
			if (other.publicationId != null) return false;
		} else if (!publicationId.equals(other.publicationId)) return false;
		if (recursive != other.recursive) return false;
		return true;
	}
}
