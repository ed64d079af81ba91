/*
 * Keeps variable values in one in-memory map. Absolute variables hold one string shared by every
 * page. Other calculation types hold a per-page map whose numbers are summed on read. Presence
 * checks look only at the variable name.
 */
package com.zenmeren.cointeractiveviewer.io;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.io.CalculationType;
import com.zenmeren.cointeractiveviewer.model.io.Variable;

import java.util.HashMap;

public class IOMemoryStorage extends IOBaseStorage{

    /**
     * Each entry is either a String, for absolute variables, or a HashMap from page id to value;
     * the casts below rely on the calculation type to tell which.
     */
    private HashMap<String,Object> values = new HashMap<>();

    @Override
    public void saveVariableValueForCatalogPage(Variable variable,String value, CatalogPage catalogPage) {
        if(variable.getCalculationType().equals(CalculationType.ABSOLUTE)){
            values.put(variable.getName(),value);
        }else{
            if(values.get(variable.getName())==null){
                values.put(variable.getName(),new HashMap<String,String>());
            }
            HashMap<String,String> variableValues = (HashMap<String, String>) values.get(variable.getName());
            variableValues.put(catalogPage.getPageId(),value);
        }
    }

    @Override
    public String retrieveVariableValueForCatalogPage(Variable variable, CatalogPage catalogPage){
        String result = null;
        if(variable.getCalculationType().equals(CalculationType.ABSOLUTE)){
            result = (String) values.get(variable.getName());
        }else{
            // Sums the value of every page for this variable and skips nulls, so pages holding "2"
            // and "3" give "5"; each value must parse as int.
            int totalValue = 0;
            HashMap<String,String> variableValues = (HashMap<String, String>) values.get(variable.getName());
            for(String key:variableValues.keySet()){
                String value = variableValues.get(key);
                if(value!=null){
                    totalValue += Integer.parseInt(value);
                }
            }
            result = Integer.toString(totalValue);
        }
        return result;
    }

    @Override
    public boolean hasVariableForCatalogPage(Variable variable, CatalogPage catalogPage) {
        // The page is not consulted, so once any page has stored a value the variable counts as
        // present for every page.
        return values.containsKey(variable.getName());
    }

    @Override
    public boolean hasVariable(Variable variable) {
        return values.containsKey(variable.getName());
    }
}
