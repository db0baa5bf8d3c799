package com.apptimize;

class AdapterViewRunnable2 implements Runnable {
    final AdapterViewNode adapterViewNode;

    AdapterViewRunnable2(AdapterViewBinder binder, AdapterViewNode adapterViewNode) {
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        this.adapterViewNode.refresh();
    }
}
