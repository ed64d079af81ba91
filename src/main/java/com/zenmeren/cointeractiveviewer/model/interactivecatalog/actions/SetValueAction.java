/*
 * Carries the data of a set-value action: the target variable and the new value as text, set by
 * setters after construction and read back unchanged by the getters.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

import com.zenmeren.cointeractiveviewer.model.io.Variable;

/**
 * Sets the variable to value. The variable is resolved by name on the page while parsing, so it is null when the page
 * declares no variable of that name; value is the raw text.
 */
public class SetValueAction extends BaseCatalogAction {
    //properties
    private Variable variable;
    /**
     * The value is not parsed or checked here, so whoever reads it must cope with null or text
     * that does not fit the variable's type.
     */
    private String value;

    //Getters-Setters
    public Variable getVariable() {
        return variable;
    }

    public void setVariable(Variable variable) {
        this.variable = variable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
