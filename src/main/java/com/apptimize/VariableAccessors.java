/*
 * Static getters that read an ApptimizeVar's fields directly. getFullName passes type, nested type
 * and name, in that order, to NameBuilder.
 */
package com.apptimize;

/**
 * Static accessor methods for Apptimize variables.
 */
public class VariableAccessors {

    public static <T> T getDefaultValue(ApptimizeVar<T> variable) {
        return variable.defaultValue;
    }

    public static String getName(ApptimizeVar<?> variable) {
        return variable.name;
    }

    public static String getType(ApptimizeVar<?> variable) {
        return variable.type;
    }

    public static String getNestedType(ApptimizeVar<?> variable) {
        return variable.nestedType;
    }

    public static String getFullName(ApptimizeVar<?> variable) {
        return NameBuilder.build(variable.type, variable.nestedType, variable.name);
    }
}
