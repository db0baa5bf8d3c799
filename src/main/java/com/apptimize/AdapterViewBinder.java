/*
 * On each layout change of the view it is attached to, posts an AdapterViewRefreshTask to that
 * view, so the node refreshes later on the view's thread, not inside the layout callback.
 */
package com.apptimize;

import android.view.View;

class AdapterViewBinder implements View.OnLayoutChangeListener {
    final AdapterViewNode node;

    AdapterViewBinder(AdapterViewNode node) {
        this.node = node;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        v.post(new AdapterViewRefreshTask(this, node));
    }
}
