/*
 * View node that never has children: collectChildren returns a new empty list on each call.
 * setIndex replaces the index and then calls refresh.
 */
package com.apptimize;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LeafViewNode extends ViewNodeImpl {
    public LeafViewNode(View view, Target source, Integer index, ViewNodeTracker helper) {
        super(view, source, index, helper);
    }

    public void setIndex(Integer index) {
        this.index = index;
        refresh();
    }

    @Override
    protected List<ViewNode> collectChildren() {
        return new ArrayList<ViewNode>();
    }
}
