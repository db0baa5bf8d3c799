/*
 * Applies the node's pending value for one property to a view, and does nothing if no value is
 * pending for that property when it runs. node.updating is set during setValue and restored in a
 * finally block, so even an exception puts back the earlier value.
 */
package com.apptimize;

import android.view.View;

class ApplyPropertyTask implements Runnable {
    final ViewNodeImpl node;
    final Property property;
    final View view;

    ApplyPropertyTask(ViewNodeImpl node, Property property, View view) {
        this.node = node;
        this.property = property;
        this.view = view;
    }

    @Override
    public void run() {
        if (!node.pendingValues.containsKey(property)) {
            return;
        }
        boolean oldValue = node.updating;
        node.updating = true;
        try {
            property.setValue(view, node.pendingValues.get(property));
        } finally {
            node.updating = oldValue;
        }
    }
}
