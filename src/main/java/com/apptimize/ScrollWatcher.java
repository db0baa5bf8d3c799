/*
 * Registers a scroll listener on the view's tree observer at construction and keeps the layout
 * callback for that listener.
 */
package com.apptimize;

import android.view.View;

class ScrollWatcher {
    final ViewLayoutListener callback;
    final ScrollChangeListener listener;

    ScrollWatcher(View view, ViewLayoutListener callback) {
        this.callback = callback;
        this.listener = new ScrollChangeListener(this);
        view.getViewTreeObserver().addOnScrollChangedListener(listener);
    }
}
