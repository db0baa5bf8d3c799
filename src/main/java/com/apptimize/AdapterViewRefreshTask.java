/*
 * A Runnable that refreshes the node when run; the binder argument is not stored.
 */
package com.apptimize;

class AdapterViewRefreshTask implements Runnable {
    final AdapterViewNode adapterViewNode;

    AdapterViewRefreshTask(AdapterViewBinder binder, AdapterViewNode adapterViewNode) {
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        this.adapterViewNode.refresh();
    }
}
