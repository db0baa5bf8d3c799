/*
 * Declares a named, typed variable with a default value; constructing one registers it with
 * VariableRegistry immediately.
 */
package com.apptimize;

public class ApptimizeVar<T> {
    final String name;
    final String type;
    final String nestedType;
    final T defaultValue;

    public ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
        VariableRegistry.register(this);
    }
}
