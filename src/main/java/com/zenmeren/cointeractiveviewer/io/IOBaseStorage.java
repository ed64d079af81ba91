/*
 * Contract for a store of variable values scoped by catalog page. Subclasses save and read back a
 * value, and check presence either for one page or for the variable as a whole.
 */
package com.zenmeren.cointeractiveviewer.io;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.io.Variable;

public abstract class IOBaseStorage {

    public abstract void saveVariableValueForCatalogPage(Variable variable, String value, CatalogPage catalogPage);

    public abstract String retrieveVariableValueForCatalogPage(Variable variable, CatalogPage catalogPage);

    public abstract boolean hasVariableForCatalogPage(Variable variable, CatalogPage catalogPage);

    public abstract boolean hasVariable(Variable variable);
}
