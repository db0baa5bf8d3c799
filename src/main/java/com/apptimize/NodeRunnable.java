/*
 * Runnable that calls refresh on its view node, on whichever thread executes it.
 */
package com.apptimize;

class NodeRunnable implements Runnable {
    final ViewNode node;
    final NodeManager manager;

    NodeRunnable(NodeManager manager, ViewNode node){
        this.manager = manager;
        this.node = node;
    }

    @Override
    public void run(){
        node.refresh();
    }
}
