package com.apptimize;

import android.view.ViewGroup;

public class ViewGroupNode extends ViewNodeImpl {
    public ViewGroupNode(ViewGroup view, Target source, Integer index, ViewNodeTracker helper) {
        super(view, source, index, helper);
    }
}
