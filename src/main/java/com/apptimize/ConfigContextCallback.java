package com.apptimize;

import java.util.HashMap;

class ConfigContextCallback extends HashMap<String, Object> {
    final ExperimentController controller;

    ConfigContextCallback(ExperimentController controller, String name, Object value) {
        this.controller = controller;
        put(name, value);
    }
}
