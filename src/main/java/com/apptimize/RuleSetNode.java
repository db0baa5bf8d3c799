/*
 * Node exposing two Condition lists, one for variables and one for events.
 */
package com.apptimize;

import java.util.List;

public interface RuleSetNode {
    List<Condition> getVariableList();

    List<Condition> getEventList();
}
