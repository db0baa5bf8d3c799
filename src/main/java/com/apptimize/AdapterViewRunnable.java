/*
 * Wraps an adapter view node in a Runnable, so that running it on whatever thread or queue
 * receives it triggers that node's update.
 */
package com.apptimize;

class AdapterViewRunnable
implements Runnable {
    final AdapterViewManager adapterViewManager;
    final AdapterViewNode adapterViewNode;

    AdapterViewRunnable(AdapterViewManager adapterViewManager, AdapterViewNode adapterViewNode) {
        this.adapterViewManager = adapterViewManager;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
      this.adapterViewNode.update();
    }
}
