/*
 * Groups a list of operands under one AND or OR operator and gathers the variables that every
 * operand yields for a given catalog page.
 */
package com.zenmeren.cointeractiveviewer.model.io;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;

import java.util.ArrayList;

public class Criterion {
	private OperatorType operator;
	private ArrayList<Operand> operands = new ArrayList<Operand>();


	public OperatorType getOperator() {
		return operator;
	}

	public void setOperator(OperatorType operator) {
		this.operator = operator;
	}

	public ArrayList<Operand> getOperands() {
		return operands;
	}

	public void setOperands(ArrayList<Operand> operands) {
		this.operands = operands;
	}

	/**
	 * Concatenates each operand's variables in operand order and keeps duplicates; the operator
	 * plays no part here, and an empty operand list gives an empty result.
	 */
	public ArrayList<Variable> getAllVariablesForCatalogPage(CatalogPage catalogPage) {
		ArrayList<Variable> operandVariables = new ArrayList<Variable>();
		for (Operand operand : operands) {
			operandVariables.addAll(operand.getAllVariablesForCatalogPage(catalogPage));
		}
		return operandVariables;
	}
}
