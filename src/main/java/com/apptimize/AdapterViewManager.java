/*
 * Observes an adapter's data set; on a change or an invalidation it posts an AdapterViewRunnable
 * to the view, so the node is handled on the view's thread and not inside the notifying call.
 */
package com.apptimize;

import android.database.DataSetObserver;
import android.widget.AdapterView;

class AdapterViewManager extends DataSetObserver {
    final AdapterView view;
    final AdapterViewNode node;

    AdapterViewManager(AdapterView view, AdapterViewNode node) {
        this.view = view;
        this.node = node;
    }

    @Override
    public void onChanged() {
        view.post(new AdapterViewRunnable(this, node));
    }

    @Override
    public void onInvalidated() {
        view.post(new AdapterViewRunnable(this, node));
    }
}
