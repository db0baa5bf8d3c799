/*
 * Holds a map from string keys to string sets under the instance lock and tells each registered
 * listener when update installs different content. getGroupMap returns a copy with fresh sets, so
 * changes to the copy do not reach the store. The store also hands out a DirectExecutor target and
 * the DeviceInfo it was built with.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

class GroupStore {
    private final Map<String, Set<String>> groupMap = new HashMap<String, Set<String>>();
    private final List<ConfigChangeListener> listeners = new CopyOnWriteArrayList<ConfigChangeListener>();
    private final ImageCallback target = new DirectExecutor();
    private final DeviceInfo deviceInfo;

    GroupStore(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    void addListener(ConfigChangeListener listener) {
        listeners.add(listener);
    }

    ImageCallback getTarget() {
        return target;
    }

    DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    synchronized Map<String, Set<String>> getGroupMap() {
        Map<String, Set<String>> copy = new HashMap<String, Set<String>>();
        for (Map.Entry<String, Set<String>> entry : groupMap.entrySet()) {
            copy.put(entry.getKey(), new HashSet<String>(entry.getValue()));
        }
        return copy;
    }

    void update(Map<String, Set<String>> groups) {
        synchronized (this) {
            // Equal content returns early, so listeners fire only when the map really changes.
            if (groupMap.equals(groups)) {
                return;
            }
            groupMap.clear();
            groupMap.putAll(groups);
        }
        // Listeners are called only after the lock has been released.
        for (ConfigChangeListener listener : listeners) {
            listener.onChanged();
        }
    }
}
