/*
 * Central point for reading, writing and testing catalog variables, reached through one lazily
 * created instance that hands storage to a pluggable IOBaseStorage, which must be set first. Every
 * write goes through one private save step that also forwards the value to the tracker, and public
 * writes then notify listeners registered by variable name. Reads store the variable's initial
 * value first when the storage lacks it. Conditional properties are evaluated by walking criteria
 * recursively and resolving "#name#" operand values through the same read path, so an evaluation
 * can itself trigger saves.
 */
package com.zenmeren.cointeractiveviewer.io;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.io.ConditionalProperty;
import com.zenmeren.cointeractiveviewer.model.io.Criterion;
import com.zenmeren.cointeractiveviewer.model.io.Operand;
import com.zenmeren.cointeractiveviewer.model.io.OperandType;
import com.zenmeren.cointeractiveviewer.model.io.OperatorType;
import com.zenmeren.cointeractiveviewer.model.io.Variable;
import com.zenmeren.cointeractiveviewer.model.io.VariableType;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.commons.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class IOManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static IOManager INSTANCE;

    /**
     * Must be set through setStorage before any read, write or evaluation, since those methods
     * call it without a null check.
     */
    private IOBaseStorage storage;

    /**
     * Listener lists keyed by variable name, so distinct Variable objects with the same name share
     * listeners; a list is created on first registration and stays in the map after it empties.
     */
    private HashMap<String,ArrayList<IOVariableListener>> variableListeners = new HashMap<>();

    public static IOManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IOManager();
        }
        return INSTANCE;
    }

    /**
     * When the storage reports no value, the variable's initial value is saved first, so the
     * tracker sees it too; the value then read from storage is what gets logged and returned.
     */
    public String retrieveVariableValueForCatalogPage(Variable variable, CatalogPage catalogPage){
        if(!storage.hasVariableForCatalogPage(variable,catalogPage)){
            saveVariableValueForCatalogPage(variable,variable.getInitialValue(),catalogPage);
        }
        String result = storage.retrieveVariableValueForCatalogPage(variable,catalogPage);
        LogUtils.d("retrieveVariableValueForCatalogPage " + catalogPage.getPageId() + "- " + variable.getName() + "=" + result);
        return result;
    }

    /**
     * The value is stored before listeners run, so a listener that reads the variable back sees
     * the new value.
     */
    public void setVariableValueForCatalogPage(Variable variable,String value, CatalogPage catalogPage){
        saveVariableValueForCatalogPage(variable,value,catalogPage);
        LogUtils.d("saveVariableValueForCatalogPage " + variable.getName() + " " + value);
        invokeVariableListenersWithValueForCatalogPage(variable,value,catalogPage);
    }

    /**
     * Integer increment: the current value (initialised if needed) is parsed, with null counting
     * as zero, and the parsed argument is added; current "7" plus "3" stores and broadcasts "10".
     * Both strings must parse as int, or Integer.parseInt throws before anything is saved.
     */
    public void addVariableValueForCatalogPage(Variable variable,String value, CatalogPage catalogPage){
        String newValueString = retrieveVariableValueForCatalogPage(variable,catalogPage);
        int newValue = 0;
        if(newValueString!=null){
            newValue = Integer.parseInt(newValueString);
        }
        newValue += Integer.parseInt(value);
        saveVariableValueForCatalogPage(variable, "" + newValue, catalogPage);
        invokeVariableListenersWithValueForCatalogPage(variable,"" + newValue, catalogPage);
    }

    /**
     * Mirror of the add method with subtraction: current "7" minus "3" stores and broadcasts "4".
     */
    public void substractVariableValueForCatalogPage(Variable variable,String value, CatalogPage catalogPage){
        String newValueString = retrieveVariableValueForCatalogPage(variable,catalogPage);
        int newValue = 0;
        if(newValueString!=null){
            newValue = Integer.parseInt(newValueString);
        }
        newValue -= Integer.parseInt(value);
        saveVariableValueForCatalogPage(variable,"" + newValue, catalogPage);
        invokeVariableListenersWithValueForCatalogPage(variable,"" + newValue, catalogPage);
    }

    /**
     * Shared write path for the public setters and for initialisation on read. The metric id and
     * the dimension id both go to TrackerManager.setMetric with the same value, and each call is
     * skipped when its id is null.
     */
    private void saveVariableValueForCatalogPage(Variable variable,String value, CatalogPage catalogPage){
        storage.saveVariableValueForCatalogPage(variable, value, catalogPage);
        if(variable.getAnalyticsMetricId()!=null){
            TrackerManager.getInstance().setMetric(variable.getAnalyticsMetricId(), value);
        }
        if(variable.getAnalyticsDimensionId()!=null){
            TrackerManager.getInstance().setMetric(variable.getAnalyticsDimensionId(), value);
        }
    }

    /**
     * Re-broadcasts the value as currently stored, initialising it if absent, without writing a
     * new one.
     */
    public void invokeVariableListenersForCatalogPage(Variable variable, CatalogPage catalogPage){
        String value = retrieveVariableValueForCatalogPage(variable,catalogPage);
        invokeVariableListenersWithValueForCatalogPage(variable, value, catalogPage);
    }

    /**
     * Listeners receive only the variable and the value, not the page. A variable name with no
     * registered list notifies nobody.
     */
    public void invokeVariableListenersWithValueForCatalogPage(Variable variable, String value, CatalogPage catalogPage){
        ArrayList<IOVariableListener> listeners = variableListeners.get(variable.getName());
        if(listeners!=null){
            for(IOVariableListener listener:listeners){
                listener.onVariableChange(variable,value);
            }
        }
    }

    /**
     * Registering the same listener twice adds it twice, so it is then notified twice per change.
     */
    public void registerListenerForVariable(IOVariableListener listener, Variable variable){
        if(!variableListeners.containsKey(variable.getName())){
            variableListeners.put(variable.getName(),new ArrayList<IOVariableListener>());
        }
        variableListeners.get(variable.getName()).add(listener);
    }

    /**
     * Removes one occurrence of the listener; unknown names and unregistered listeners are
     * ignored.
     */
    public void unregisterListenerForVariable(IOVariableListener listener, Variable variable){
        if(variableListeners.containsKey(variable.getName())){
            variableListeners.get(variable.getName()).remove(listener);
        }
    }

    public boolean evaluateConditionalProperty(ConditionalProperty conditionalProperty, CatalogPage catalogPage){
        boolean result = evaluateCriterion(conditionalProperty.getCriterion(), catalogPage);
        LogUtils.d("evaluateConditionalProperty " + result);
        return result;
    }

    /**
     * Combines operand results from left to right. AND stops at the first false operand; OR stops
     * at the first true one and ends false only if every operand was false. With no operands, or
     * with an operator other than AND or OR, the result stays true. OR over false, true, false
     * returns true after the second operand.
     */
    public boolean evaluateCriterion(Criterion criterion, CatalogPage catalogPage){
        boolean finalResult = true;
        for(Operand operand:criterion.getOperands()){
            boolean result = evaluateOperand(operand,catalogPage);
            if (result){
                if(criterion.getOperator().equals(OperatorType.OR)){
                    finalResult = true;
                    break;
                }
            }else{
                if(criterion.getOperator().equals(OperatorType.AND)){
                    finalResult = false;
                    break;
                }else if(criterion.getOperator().equals(OperatorType.OR)){
                    finalResult = false;
                }
            }
        }
        return finalResult;
    }

    /**
     * An operand either wraps a nested criterion, evaluated recursively, or holds up to three
     * values, with missing ones taken as null.
     */
    public boolean evaluateOperand(Operand operand, CatalogPage catalogPage){
        boolean result = false;
        if(operand.getCriterion()!=null){
            result = evaluateCriterion(operand.getCriterion(),catalogPage);
        }else{
            String value1 = operand.getValues().size()>0?operand.getValues().get(0):null;
            String value2 = operand.getValues().size()>1?operand.getValues().get(1):null;
            String value3 = operand.getValues().size()>2?operand.getValues().get(2):null;
            Variable variable1 = null;
            Variable variable2 = null;
            Variable variable3 = null;

            // A "#name#" value is replaced by that variable's stored value for this page; every
            // '#' is stripped to form the lookup name.
            if(value1!=null && isVariable(value1)){
                String variableName = value1.replaceAll("#","");
                variable1 = catalogPage.getVariableWithName(variableName);
                value1 = retrieveVariableValueForCatalogPage(variable1,catalogPage);
            }

            if(value2!=null && isVariable(value2)){
                String variableName = value2.replaceAll("#","");
                variable2 = catalogPage.getVariableWithName(variableName);
                value2 = retrieveVariableValueForCatalogPage(variable2,catalogPage);
            }

            if(value3!=null && isVariable(value3)){
                String variableName = value3.replaceAll("#","");
                variable3 = catalogPage.getVariableWithName(variableName);
                value3 = retrieveVariableValueForCatalogPage(variable3,catalogPage);
            }

            // The comparison type comes from the first value that was a variable reference; if
            // none was, the type stays null and the text branch below is used.
            VariableType variableType = null;
            if(variable1!=null){
                variableType = variable1.getType();
            }else if(variable2!=null){
                variableType = variable2.getType();
            }else if(variable3!=null){
                variableType = variable3.getType();
            }

            boolean isNumeric = VariableType.NUMERIC.equals(variableType);

            // Numeric branch: absent values count as 0, and present ones must parse as int.
            if(isNumeric){
                int intValue1 = 0;
                int intValue2 = 0;
                int intValue3 = 0;
                if(value1!=null){
                    intValue1 = Integer.parseInt(value1);
                }
                if(value2!=null){
                    intValue2 = Integer.parseInt(value2);
                }
                if(value3!=null){
                    intValue3 = Integer.parseInt(value3);
                }
                // BETWEEN is inclusive and checks that value2 lies between value1 and value3, so
                // 1, 5, 10 gives true; NOT_BETWEEN is its exact negation.
                if(operand.getType().equals(OperandType.GREAT_EQUALS)){
                    result = intValue1>=intValue2;
                }else if(operand.getType().equals(OperandType.GREAT)){
                    result = intValue1>intValue2;
                }else if(operand.getType().equals(OperandType.LESS_EQUALS)){
                    result = intValue1<=intValue2;
                }else if(operand.getType().equals(OperandType.LESS)){
                    result = intValue1<intValue2;
                }else if(operand.getType().equals(OperandType.EQUALS)){
                    result = intValue1==intValue2;
                }else if(operand.getType().equals(OperandType.DISTINCT)){
                    result = intValue1!=intValue2;
                }else if(operand.getType().equals(OperandType.BETWEEN)){
                    result = (intValue1<=intValue2 && intValue2<=intValue3);
                }else if(operand.getType().equals(OperandType.IN)){
                    // IN matches value1 as text against the comma-separated list in value2, with
                    // no trimming or numeric parsing, so "5" is found in "3,5,8" but not in "3,
                    // 5,8".
                    String[] elements = value2.split(",");
                    for(String element:elements){
                        if(element.equals(value1)){
                            result = true;
                            break;
                        }
                    }
                }else if(operand.getType().equals(OperandType.NOT_BETWEEN)){
                    result = (intValue1>intValue2 || intValue2>intValue3);
                }else if(operand.getType().equals(OperandType.NOT_IN)){
                    // NOT_IN starts true and turns false on the first exact text match.
                    result = true;
                    String[] elements = value2.split(",");
                    for(String element:elements){
                        if(element.equals(value1)){
                            result = false;
                            break;
                        }
                    }
                }
            }else{
                // Text branch uses lexicographic compareTo, so "10" sorts before "9"; value1 and
                // value2 must be non-null here.
                if(operand.getType().equals(OperandType.GREAT_EQUALS)){
                    result = value1.compareTo(value2)>=0;
                }else if(operand.getType().equals(OperandType.GREAT)){
                    result = value1.compareTo(value2)>0;
                }else if(operand.getType().equals(OperandType.LESS_EQUALS)){
                    result = value1.compareTo(value2)<=0;
                }else if(operand.getType().equals(OperandType.LESS)){
                    result = value1.compareTo(value2)<0;
                }else if(operand.getType().equals(OperandType.EQUALS)){
                    result = value1.compareTo(value2)==0;
                }else if(operand.getType().equals(OperandType.DISTINCT)){
                    result = value1.compareTo(value2)!=0;
                }else if(operand.getType().equals(OperandType.BETWEEN)){
                    // Unlike the numeric branch, text BETWEEN is strict at both ends: values "a",
                    // "b", "c" give true but "a", "a", "c" give false.
                    result = (value1.compareTo(value2)<0 && value2.compareTo(value3)<0);
                }else if(operand.getType().equals(OperandType.IN)){
                    String[] elements = value2.split(",");
                    for(String element:elements){
                        if(element.equals(value1)){
                            result = true;
                            break;
                        }
                    }
                }else if(operand.getType().equals(OperandType.NOT_BETWEEN)){
                    // Exact negation of the strict text BETWEEN above.
                    result = (value1.compareTo(value2)>=0 || value2.compareTo(value3)>=0);
                }else if(operand.getType().equals(OperandType.NOT_IN)){
                    result = true;
                    String[] elements = value2.split(",");
                    for(String element:elements){
                        if(element.equals(value1)){
                            result = false;
                            break;
                        }
                    }
                }
            }
        }
        // Operand types not handled above leave the result false.
        return result;
    }

    public IOBaseStorage getStorage() {
        return storage;
    }

    public void setStorage(IOBaseStorage storage) {
        this.storage = storage;
    }

    // Variable references are written as "#name#"
    public boolean isVariable(String string){
        return string!=null && string.startsWith("#") && string.endsWith("#");
    }

    /**
     * Returns the live map, so changes made through it alter which listeners are notified.
     */
    public HashMap<String,ArrayList<IOVariableListener>> getVariableListeners(){
        return variableListeners;
    }
}
