/*
 * Identifies a catalog page by a root index plus an optional child index, as a value object whose
 * equals and hashCode let it serve as a map or set key.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog;

public class CatalogPageIndexPath {
	
	private int rootIndex;
	/**
	 * Null when built with the one-argument constructor; a null child never equals a numbered one,
	 * not even child 0.
	 */
	private Integer childIndex;
	
	public CatalogPageIndexPath(int rootIndex, Integer childIndex) {
		super();
		this.rootIndex = rootIndex;
		this.childIndex = childIndex;
	}
	
	public CatalogPageIndexPath(int rootIndex) {
		this.rootIndex = rootIndex;
	}
	
	public int getRootIndex() {
		return rootIndex;
	}
	public void setRootIndex(int rootIndex) {
		this.rootIndex = rootIndex;
	}
	public Integer getChildIndex() {
		return childIndex;
	}
	public void setChildIndex(Integer childIndex) {
		this.childIndex = childIndex;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null counts as 0 here, so (2,null) and (2,0) both hash to 31*31+2 = 963 while equals
		// still tells them apart.
		result = prime * result + ((childIndex == null) ? 0 : childIndex.hashCode());
		result = prime * result + rootIndex;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// Starts true and only a mismatch clears it; an object of any other class, subclasses
		// included, is never equal.
		boolean equals = true;
		if (this == obj)
			equals = true;
		else if (obj == null)
			equals = false;
		else if (getClass() != obj.getClass())
			equals = false;
		else {
			CatalogPageIndexPath other = (CatalogPageIndexPath) obj;
			if (childIndex == null) {
				if (other.childIndex != null)
					return false;
			} else if (!childIndex.equals(other.childIndex))
				return false;
			
			if (rootIndex != other.rootIndex)
				equals = false;
		}
		return equals;
	}

}
