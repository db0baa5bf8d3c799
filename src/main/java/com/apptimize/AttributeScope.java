/*
 * Three attribute layers; AttributeStore merges them in this order, so later scopes override
 * earlier ones.
 */
package com.apptimize;

public enum AttributeScope {
    DEFAULT,
    CUSTOM,
    OVERRIDES
}
