/*
 * Exposes a current NodeMatchSet and a list of ParameterSet paths.
 */
package com.apptimize;

import java.util.List;

public interface Target {
    NodeMatchSet getCurrentState();

    List<ParameterSet> getPaths();
}
