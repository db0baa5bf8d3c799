/*
 * Joins experiment updates to the view tree. update() feeds log entries into the NodeMatchSet and
 * refreshes the tracked root node. getCurrentState matches those updates against an empty root
 * ParameterSet. Each Activity resume tells the store about the Activity and starts tracking its
 * content view. update and getCurrentState both lock this object, so getCurrentState waits while
 * processUpdates runs.
 */
package com.apptimize;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The root Target of an Activity's view tree: hands the content view on to ViewNodeTracker and holds the matched updates.
class ActivityViewRoot implements Target, ActivityLifecycleListener, PropertyValueSource {
    /**
     * An empty parameter map shared by every getCurrentState call as the starting point of
     * matching.
     */
    private static final ParameterSet ROOT = new ParameterSet(Collections.<String, Object>emptyMap());
    private final ViewNodeTracker tracker;
    private final NodeMatchSet updates = NodeMatchSet.empty();
    /**
     * Null until the first resume; each later resume replaces it with the node for that Activity's
     * content view.
     */
    ViewNode node;

    ActivityViewRoot(ViewNodeTracker tracker) {
        this.tracker = tracker;
    }

    synchronized void update(List<LogEntry> entries) {
        updates.processUpdates(entries);
        // Updates that arrive before any Activity has resumed are only stored here, with nothing
        // to refresh.
        if (node != null) {
            node.refresh();
        }
    }

    @Override
    public synchronized NodeMatchSet getCurrentState() {
        return updates.matchAgainst(ROOT, this);
    }

    @Override
    public List<ParameterSet> getPaths() {
        // A new empty list on each call: the root adds no paths of its own.
        return new ArrayList<ParameterSet>();
    }

    @Override
    public Object getValue(String key) {
        return null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.getStore().onActivity(activity);
        // The store is told first; then the view under android.R.id.content is tracked with this
        // object as its source and a null index.
        node = tracker.track(activity.findViewById(android.R.id.content), this, null);
    }

    /**
     * Only resume is acted on; this callback and the other lifecycle callbacks below do nothing.
     */
    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityCreated(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityRestarted(Activity activity) {}
}
