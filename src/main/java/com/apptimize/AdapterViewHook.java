/*
 * Attaches observers to an AdapterView at most once per adapter. It adds a data-set observer to
 * the adapter and a layout listener to the view; both lead to refreshes of the given
 * AdapterViewNode. The view-to-adapter map has weak keys, so discarded views drop out of it.
 */
package com.apptimize;

import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

class AdapterViewHook {
    final ViewNodeTracker tracker;
    final SdkContext context;
    private final Map<AdapterView, Adapter> registered = new WeakHashMap<AdapterView, Adapter>();

    AdapterViewHook(ViewNodeTracker tracker, SdkContext context) {
        this.tracker = tracker;
        this.context = context;
    }

    synchronized void register(AdapterView view, AdapterViewNode node) {
        Adapter adapter = view.getAdapter();
        // Returns early only when this exact adapter is already recorded for the view. After the
        // view gets a new adapter, a new observer and another layout listener are added.
        if (registered.containsKey(view) && registered.get(view) == adapter) {
            return;
        }
        registered.put(view, adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(new AdapterViewManager(view, node));
        }
        view.addOnLayoutChangeListener(new AdapterViewBinder(node));
    }
}
