/*
 * Synchronized map from flag names to on or off, rebuilt from condition definitions.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class FeatureFlagStore {
    private final Map<String, Boolean> flags = new HashMap<String, Boolean>();

    public synchronized Map<String, Boolean> getFlags() {
        // Returns a copy, so callers never see a rebuild half done.
        return new HashMap<String, Boolean>(flags);
    }

    public synchronized void update(Map<String, Condition> definitions, ConfigContext context) {
        // Clearing first removes flags that are no longer defined.
        flags.clear();
        for (Map.Entry<String, Condition> entry : definitions.entrySet()) {
            Boolean enabled = entry.getValue().evaluate(context);
            // A null evaluation counts as off.
            flags.put(entry.getKey(), enabled != null && enabled);
        }
    }
}
