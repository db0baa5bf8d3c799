/*
 * Mirrors one Android view in a tree of nodes, holding the view weakly and applying property
 * values chosen by matching this node's path against its parent Target's current state. refresh
 * recomputes that match, stores the matched values in pendingValues, writes them onto the view,
 * refreshes the children and records the matched experiments' events. Children come from
 * collectChildren through the ViewNodeTracker, which also supplies the property registry, store
 * and recorder shared with other nodes. trackMethod runs when a tracked setter fires on the view:
 * it schedules the override again and re-matches, while the updating flag and inProgress set keep
 * the node's own writes from re-triggering it.
 */
package com.apptimize;

import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewNodeImpl implements ViewNode {
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode("")
    };

    static final String tag = ViewNodeImpl.class.getSimpleName();

    final PropertyRegistry propertyMap;
    private final ViewNodeTracker helper;
    private final ConfigStore dispatcher;
    private final Recorder recorder;
    private Target source;
    private List<ViewNode> children;
    /**
     * Once freeze sets this, update keeps the old source and index, and refreshTree returns early
     * unless applyViewState is true.
     */
    private boolean locked = false;
    /**
     * Values from the latest matched state, keyed by property; rebuilt by applyState and read by
     * applyOverrides, applyOverride and applyValues.
     */
    Map<Property<?, ?, ?>, Object> pendingValues;
    NodeMatchSet currentState;
    private List<ActionRecord> actions = new ArrayList<>();
    /**
     * Set to the new state's firstDepth after each apply that is not skipped.
     */
    private Integer version = null;
    Integer index;
    /**
     * Held weakly so the node does not keep the view alive; each method that needs the view
     * returns early or yields an empty result once it is collected.
     */
    private final WeakReference<View> viewRef;
    boolean updating = false;

    // Properties whose setter call is being handled right now; re-entrant calls for them are ignored
    private Set<Property<?, ?, ?>> inProgress = new HashSet<>();

    @Override
    public void onAttach() {
        // refresh runs before the children are collected, so its child loop walks the list already
        // held, which is empty on the first attach after construction.
        refresh();
        this.children = collectChildren();
    }

    public ViewNodeImpl(View view, Target source, Integer index, ViewNodeTracker helper) {
        int i0 = ViewNodeTracker.state;
        this.viewRef = new WeakReference<>(view);
        this.source = source;
        this.index = index;
        this.pendingValues = new HashMap<>();
        this.helper = helper;
        this.propertyMap = helper.getPropertyRegistry();
        this.dispatcher = helper.getStore();
        this.recorder = helper.getRecorder();
        this.children = new ArrayList<>();
        this.currentState = NodeMatchSet.empty();
        if (i0 != 0) {
            Log.instanceCount++;
        }
    }

    @Override
    public void update(Target source, Integer index) {
        if (!this.locked) {
            this.source = source;
            this.index = index;
        }
        // Runs even when the node is locked, so a frozen node still re-matches with its old source
        // and index.
        refresh();
    }

    @Override
    public void freeze() {
        this.locked = true;
    }

    private NodeMatchSet computeState() {
        View view = this.viewRef.get();
        if (view == null) {
            return NodeMatchSet.empty();
        } else {
            // The resolver gets pendingValues so matching can see the values this node has already
            // chosen.
            return this.source.getCurrentState().matchChildren(buildPath(view), new ViewValueResolver(this.propertyMap, view, this.pendingValues));
        }
    }

    @Override
    public void refresh() {
        applyState(computeState());
    }

    private void applyState(NodeMatchSet newState) {
        int i0 = ViewNodeTracker.state;
        // A node that had no match and still has none does nothing; a node losing its match goes
        // on so pendingValues and actions are cleared.
        if (this.currentState.isEmpty() && newState.isEmpty()) {
            return;
        }

        DebugLogger.logValueWithStack(strings[4] + this.index + strings[6] + this.currentState.collectValues().size(), this.viewRef.get());
        this.currentState = newState;
        this.pendingValues.clear();
        for (EventMatch match : newState.getEvents()) {
            Property<?, ?, ?> property = this.propertyMap.findProperty(this.viewRef.get(), match.getKey());
            // Events whose key maps to no property on this view are dropped.
            if (property != null) this.pendingValues.put(property, match.getValue());
        }
        this.applyAll();
        for (ViewNode node : this.children) {
            node.refresh();
            if (i0 != 0) break;
        }
        for (Experiment experiment : this.currentState.collectValues()) {
            DebugLogger.logValue(strings[5], experiment);
            this.recorder.record(experiment.getEvent());
            if (i0 == 0) continue;
            break;
        }
        // The actions replaced here drive notifyShown and notifyHidden; a layout listener is added
        // on every apply that is not skipped.
        this.actions = this.currentState.getElements();
        attachListener();
        this.version = newState.firstDepth();
    }

    @Override
    public JSONObject toJson() {
        try {
            return this.buildJson();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    protected List<ViewNode> collectChildren() {
        int i0 = ViewNodeTracker.state;
        List<ViewNode> children = new ArrayList<>();
        View view = this.viewRef.get();
        if (view == null) {
            return children;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (this.helper.shouldTrack(group.getChildAt(i)) || i0 != 0) {
                    // The index passed is the child's position in the group; subclasses override
                    // this method to supply other indices.
                    children.add(this.helper.track(group.getChildAt(i), this, i));
                }
                if (i0 != 0) return children;
            }
        }
        return children;
    }

    @Override
    public void refreshChildren() {
        int i0 = ViewNodeTracker.state;
        List<ViewNode> stale = this.children;
        // The old list is swapped out first so collectTargets walks the new subtree; old nodes
        // found in that set skip their own applyAll in refreshTree, others re-apply their pending
        // values.
        this.children = collectChildren();
        Set<Target> preserved = new HashSet<>();
        this.collectTargets(preserved);
        for (ViewNode node : stale) {
            node.refreshTree(false, preserved);
            if (i0 != 0) return;
        }
    }

    @Override
    public void collectTargets(Set<Target> collected) {
        int i0 = ViewNodeTracker.state;
        // Adds every descendant depth-first, but not this node itself.
        for (ViewNode node : this.children) {
            collected.add(node);
            node.collectTargets(collected);
            if (i0 != 0) return;
        }
    }

    private JSONObject buildJson() throws JSONException {
        int i0 = ViewNodeTracker.state;
        // The store is notified before reading the view, and children are serialized through their
        // own toJson, so one call covers the whole subtree.
        this.dispatcher.onSnapshot();

        View view = this.viewRef.get();

        if (view == null) {
            return new JSONObject();
        } else {
            JSONObject json = buildViewJson(view);

            JSONArray properties = this.propertyMap.getProperties(view);
            applyValues(view, properties);
            if (properties.length() == 0) {
                Log.debug(tag, strings[13] + view.getClass().getName());
            }

            JSONArray children = new JSONArray();

            for (ViewNode child : this.children) {
                children.put(child.toJson());
                if (i0 == 0) continue;
                break;
            }

            json.put(strings[14], children);
            json.put(strings[12], properties);

            return json;
        }
    }

    /**
     * Adds to each property entry a strings[8] key holding the pending override when one exists,
     * otherwise the entry's own strings[9] value.
     */
    private void applyValues(View view, JSONArray properties) throws JSONException {
        int i0 = ViewNodeTracker.state;
        for (int i = 0; i < properties.length(); ++i) {
            JSONObject prop = properties.getJSONObject(i);
            Property<?, ?, ?> property = this.propertyMap.getProperty(view, prop.getString(strings[10]));

            Object value;

            // containsKey is used rather than a null check, so a pending null is still chosen over
            // the reported value.
            if (this.pendingValues.containsKey(property)) {
                value = this.pendingValues.get(property);
                if (i0 != 0) {
                    value = prop.get(strings[9]);
                }
            } else {
                value = prop.get(strings[9]);
            }
            prop.put(strings[8], value);
            if (i0 == 0) continue;
            break;
        }
    }

    @Override
    public NodeMatchSet getCurrentState() {
        return this.currentState;
    }

    @Override
    public List<ParameterSet> getPaths() {
        View view = this.viewRef.get();
        if (view == null) {
            return new ArrayList<>();
        } else {
            // The path is appended to the list the source returns, giving the chain of paths from
            // the root down to this node.
            List<ParameterSet> paths = this.source.getPaths();
            paths.add(this.buildPath(view));
            return paths;
        }
    }

    protected ParameterSet buildPath(View view) {
        return PathFactory.create(view.getClass(), strings[7], this.index);
    }

    private JSONObject buildViewJson(View view) throws JSONException {
        Point rootOffset = ViewGeometry.getRootOffset(view);
        JSONObject json = new JSONObject();
        // Left and top are offset by the root offset, so the coordinates are relative to the root
        // rather than the parent.
        json.put(strings[25], view.getLeft() + rootOffset.x);
        json.put(strings[18], view.getClass().getName());
        json.put(strings[19], ParameterSet.toJsonArray(this.getPaths()));
        json.put(strings[20], this.buildFlags(view));
        json.put(strings[23], this.buildMeta(view));
        json.put(strings[22], view.getWidth());
        json.put(strings[17], view.getTop() + rootOffset.y);
        json.put(strings[21], view.getHeight());
        json.put(strings[24], ViewGeometry.visibilityOf(view));
        if (view instanceof ViewGroup) {
            // The clip flag is only written on API 18 and above.
            if (Build.VERSION.SDK_INT >= 18) {
                json.put(strings[16], ViewClipHelper.canClipChildren((ViewGroup) view));
            }
        }
        return json;
    }

    private JSONObject buildMeta(View view) {
        return new ViewJsonBuilder(this, view);
    }

    protected JSONArray buildFlags(View view) {
        JSONArray flags = new JSONArray();
        if (view.isClickable()) {
            flags.put(strings[3]);
        }
        return flags;
    }

    // Re-applies pending values down this subtree; nodes already in alreadyRefreshed
    // are not re-applied themselves, but their children are still visited
    @Override
    public void refreshTree(boolean applyViewState, Set<Target> alreadyRefreshed) {
        int i0 = ViewNodeTracker.state;
        if (this.locked && !applyViewState) {
            return;
        }

        // refresh the subtree from my point down
        if (!alreadyRefreshed.contains(this)) {
            this.applyAll();
        }

        for (ViewNode child : this.children) {
            // Children always get false, so a locked descendant stops the walk below itself.
            child.refreshTree(false, alreadyRefreshed);
            if (i0 == 0) continue;
            break;
        }
    }

    private void applyAll() {
        // An empty skip set means every pending value is considered.
        this.applyOverrides(Collections.emptySet());
    }

    private void applyOverrides(Collection<Property> skip) {
        try {
            int i0 = ViewNodeTracker.state;
            this.dispatcher.onApply();

            View view = this.viewRef.get();

            if (view == null) {
                return;
            }

            // Keeps trackMethod from reacting to the setters called while values are written back
            boolean oldValue = this.updating;
            this.updating = true;
            try {
                if (!this.pendingValues.isEmpty()) {
                    for (Map.Entry<Property<?, ?, ?>, Object> entry : this.pendingValues.entrySet()) {
                        Property prop = entry.getKey();
                        // With state 0, properties in skip are left as the view has them.
                        if (skip.contains(prop) && i0 == 0) {
                            continue;
                        }
                        // Stays true when reading the current value fails, so the value is written
                        // anyway; for example a pending 10 against a view reporting 10 skips the
                        // setter, while a reported 8 calls it.
                        boolean dirty = true;
                        try {
                            dirty = !JsonUtils.areEqual(prop.getValue(view), entry.getValue());
                        } catch (BindingException e) {
                            Log.error(tag, strings[1] + prop.getName(), e);
                        } catch (JSONException e) {
                            Log.error(tag, strings[2] + prop.getName(), e);
                        }
                        if (dirty) {
                            prop.setValue(view, entry.getValue());
                        }
                        if (i0 != 0) {
                            return;
                        }
                    }
                }
            } finally {
                // Restores the previous value rather than false, so an apply nested inside another
                // leaves the outer one's guard in place.
                this.updating = oldValue;
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the setters propagate unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    private void applyOverride(Property property) {
        // Must be called on the main thread; nothing happens when no pending value exists for the
        // property or the view is gone.
        if (!AppEnvironment.isMainThread()) {
            throw new IllegalStateException(strings[0]);
        }

        if (!this.pendingValues.containsKey(property)) {
            return;
        }

        View view = this.viewRef.get();
        if (view == null) {
            return;
        }

        // The write is queued as a task on the store instead of being made inside the setter call
        // that triggered it.
        this.dispatcher.schedule(new ApplyPropertyTask(this, property, view));
    }

    private void attachListener() {
        View view = this.viewRef.get();
        if (view == null) {
            return;
        }

        this.dispatcher.addLayoutListener(view, new ViewLayoutListener(this, view));
    }

    @Override
    public void trackMethod(Property property, Method method) {
        // Setter calls made while applyOverrides writes values back are ignored here.
        if (this.updating) return;

        if (this.inProgress.contains(property)) return; // prevent infinite recursion
        try {
            this.inProgress.add(property);
            if (DebugFlags.trackingEnabled) {
                MethodTracker.track(property, method);
            }
            this.applyOverride(property);
            // Re-matching after the setter lets the state react to the view's new value; its own
            // writes run with updating set, so they do not come back here.
            this.refresh();
        } finally {
            this.inProgress.remove(property);
        }
    }

    protected WeakReference<View> getViewRef() {
        return this.viewRef;
    }

    @Override
    public void notifyShown() {
        int i0 = ViewNodeTracker.state;
        for (ActionRecord action : this.actions) {
            // Only actions of kind strings[11] are recorded on show; notifyHidden does the same
            // for strings[15].
            if (action.getKind().equals(strings[11])) {
                this.recorder.record(action.getEvent());
            }
            if (i0 == 0) continue;
            break;
        }
    }

    @Override
    public void notifyHidden() {
        int i0 = ViewNodeTracker.state;
        for (ActionRecord action : this.actions) {
            if (action.getKind().equals(strings[15])) {
                this.recorder.record(action.getEvent());
            }
            if (i0 == 0) continue;
            break;
        }
    }

    // Strings are stored XOR-ed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
