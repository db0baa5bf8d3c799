/*
 * HashMap seeded with exactly one name/value entry that also keeps a controller reference.
 */
package com.apptimize;

import java.util.HashMap;

class SingleAttributeMap extends HashMap<String, Object> {
    final ExperimentController controller;

    SingleAttributeMap(ExperimentController controller, String name, Object value) {
        this.controller = controller;
        put(name, value);
    }
}
