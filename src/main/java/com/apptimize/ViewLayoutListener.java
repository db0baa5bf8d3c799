package com.apptimize;

import android.view.View;
import android.view.ViewTreeObserver;

class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewNodeImpl node;
    final View view;
    private Boolean shown;

    ViewLayoutListener(ViewNodeImpl node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        node.refreshChildren();
        onScrolled();
    }

    void onScrolled() {
        boolean nowShown = ViewGeometry.visibilityOf(view);
        if (shown == null || shown != nowShown) {
            shown = nowShown;
            if (nowShown) {
                node.notifyShown();
            } else {
                node.notifyHidden();
            }
        }
    }
}
