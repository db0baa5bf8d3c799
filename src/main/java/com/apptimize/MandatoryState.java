/*
 * Two-valued marker telling whether something is mandatory or optional.
 */
package com.apptimize;

public enum MandatoryState {
    MANDATORY, OPTIONAL
}
