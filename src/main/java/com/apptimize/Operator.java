/*
 * Operators a condition can use, parsed from and printed as lowercase names.
 */
package com.apptimize;

public enum Operator {
    EQUALS, NOT_EQUALS, MATCHES_REGEX, NOT_MATCHES_REGEX, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN,
    LESS_THAN_OR_EQUAL, IS_TRUE, MATCHES_ANY_MAP, IN_LIST, NOT_IN_LIST, INTERSECTS, AND, OR, NOT, IS_UNDEFINED,
    IS_DEFINED, FIELD_IS_NULL, FIELD_IS_NOT_NULL, HAS_FIELD, MISSING_FIELD, IS_KNOWN_OPERATOR, IS_UNKNOWN_OPERATOR,
    UNKNOWN;

    /**
     * Matches the lowercase form of each constant, so "greater_than" gives GREATER_THAN.
     * "GREATER_THAN", null or any other text gives UNKNOWN.
     */
    public static Operator fromString(String name) {
        for (Operator operator : values()) {
            if (operator != UNKNOWN && operator.toString().equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
