/*
 * Forwards an attribute map to the experiment controller, always writing it into the DEFAULT
 * scope.
 */
package com.apptimize;

import java.util.Map;

public class AttributeSourceHandler {
    final ExperimentController controller;

    AttributeSourceHandler(ExperimentController controller) {
        this.controller = controller;
    }

    public void setAttributes(Map<String, Object> attributes) {
        controller.setAttributes(AttributeScope.DEFAULT, attributes);
    }
}
