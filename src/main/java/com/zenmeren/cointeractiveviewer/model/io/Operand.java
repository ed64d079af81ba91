/*
 * Holds one operand of a criterion and finds which page variables it reads. An operand either
 * wraps a nested Criterion, which then answers for it, or holds a list of string values. Only the
 * values written as "#name#" are looked up on the page.
 */
package com.zenmeren.cointeractiveviewer.model.io;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;

import java.util.ArrayList;

/**
 * One comparison of a criterion: its type applied to up to three values, each a literal or a
 * "#name#" variable reference. When a nested criterion is set it is evaluated instead of the
 * values.
 */
public class Operand {
	private OperandType type;
	/**
	 * The list is created here and has no setter, so it is never null; callers fill it through the
	 * live list that getValues returns.
	 */
	private ArrayList<String> values = new ArrayList<String>();
	private Criterion criterion;


	public OperandType getType() {
		return type;
	}

	public void setType(OperandType type) {
		this.type = type;
	}

	public ArrayList<String> getValues() {
		return values;
	}

	public Criterion getCriterion() {
		return criterion;
	}

	public void setCriterion(Criterion criterion) {
		this.criterion = criterion;
	}

	/**
	 * The variables this operand reads on the page: those of the nested criterion, or else the
	 * page variables named by its "#name#" values (same rule as IOManager.isVariable). Names the
	 * page cannot resolve are left out.
	 */
	public ArrayList<Variable> getAllVariablesForCatalogPage(CatalogPage catalogPage) {
		if (criterion != null) {
			// A nested criterion takes over completely, and any strings in values are then
			// ignored.
			return criterion.getAllVariablesForCatalogPage(catalogPage);
		}
		ArrayList<Variable> operandVariables = new ArrayList<Variable>();
		for (String value : values) {
			if (value != null && value.startsWith("#") && value.endsWith("#")) {
				// replaceAll drops every '#', not only the outer pair, so "#count#" looks up the
				// name "count".
				Variable variable = catalogPage.getVariableWithName(value.replaceAll("#", ""));
				if (variable != null) {
					operandVariables.add(variable);
				}
			}
		}
		return operandVariables;
	}
}
