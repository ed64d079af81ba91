/*
 * Pairs a conditional property type with the Criterion that decides it, and exposes the
 * criterion's variables for a catalog page.
 */
package com.zenmeren.cointeractiveviewer.model.io;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;

import java.util.ArrayList;

public class ConditionalProperty {
	private ConditionalPropertyType propertyType;
	private Criterion criterion;


	public ConditionalPropertyType getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(ConditionalPropertyType propertyType) {
		this.propertyType = propertyType;
	}

	public Criterion getCriterion() {
		return criterion;
	}

	public void setCriterion(Criterion criterion) {
		this.criterion = criterion;
	}

	/**
	 * Delegates to the criterion, so setCriterion must have been called first, because the
	 * criterion field starts as null.
	 */
	public ArrayList<Variable> getAllVariablesForCatalogPage(CatalogPage catalogPage) {
		return criterion.getAllVariablesForCatalogPage(catalogPage);
	}
}
