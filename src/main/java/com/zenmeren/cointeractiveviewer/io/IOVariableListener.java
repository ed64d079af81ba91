/*
 * Callback receiving a variable's new value, and exposing the variable it follows.
 */
package com.zenmeren.cointeractiveviewer.io;

import com.zenmeren.cointeractiveviewer.model.io.Variable;

public interface IOVariableListener {

    public void onVariableChange(Variable variable, String value);

    public Variable getVariable();
}
