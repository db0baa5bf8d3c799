/*
 * Defers refreshing a view node by posting a NodeRunnable to the ConfigStore.
 */
package com.apptimize;

class NodeManager {
    final ConfigStore store;

    NodeManager(ConfigStore store) {
        this.store = store;
    }

    void refreshLater(ViewNode node) {
        store.post(new NodeRunnable(this, node));
    }
}
