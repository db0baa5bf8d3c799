package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewParent;

class ViewGeometry {
    static Point getRootOffset(View view) {
        Point offset = new Point(0, 0);
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            View parentView = (View) parent;
            offset.x += parentView.getLeft() - parentView.getScrollX();
            offset.y += parentView.getTop() - parentView.getScrollY();
        }
        return offset;
    }

    static boolean visibilityOf(View view) {
        return view.isShown();
    }
}
