/*
 * A ViewNodeImpl for an AdapterView; update() refreshes its children first and then the node
 * itself.
 */
package com.apptimize;

import android.widget.AdapterView;

public class AdapterViewNode extends ViewNodeImpl {
    public AdapterViewNode(AdapterView view, Target source, Integer index, ViewNodeTracker helper) {
        super(view, source, index, helper);
    }

    public void update() {
        refreshChildren();
        refresh();
    }
}
