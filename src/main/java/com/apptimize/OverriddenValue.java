/*
 * An ExperimentValue that also records a method name alongside the variable name passed to its
 * parent.
 */
package com.apptimize;

import org.json.JSONObject;

public class OverriddenValue extends ExperimentValue {
    private final String methodName;

    public OverriddenValue(String variableName, String methodName, boolean overridden, Object value, JSONObject data) {
        super(variableName, overridden, value, data);
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
