/*
 * On change, asks the controller to refresh, passing empty immutable maps as both arguments.
 */
package com.apptimize;

import java.util.Collections;

class ConfigChangeListener {
    final ExperimentController controller;

    ConfigChangeListener(ExperimentController controller) {
        this.controller = controller;
    }

    void onChanged() {
        controller.refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
    }
}
