/*
 * Maps Android views to ViewNode wrappers and picks the wrapper kind when a view is first tracked.
 * track registers the view with the ViewTracker, then either updates and returns an existing node
 * or builds a new one by view kind, stores it and attaches it. trackLeaf does the same for leaf
 * nodes. The hooks and the ViewTracker are built with this tracker, and the getters give nodes the
 * registry, store, recorder and ViewTracker.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewNodeTracker {

    private static final String[] STRINGS = { decrypt(""), decrypt("") };

    private static final String TAG = ViewNodeTracker.class.getSimpleName();

    public static int state;

    private final SdkContext context;

    private final ConfigStore store;
    private final Recorder recorder;
    /**
     * Weak keys mean this map alone never keeps a view reachable; access goes through the
     * synchronized put and get.
     */
    private final Map<View, ViewNode> nodes = new WeakHashMap<View, ViewNode>();

    private final ViewTracker tracker;
    private final PropertyRegistry propertyRegistry;

    private final AdapterViewHook adapterHook;
    private final ViewGroupHook viewGroupHook;
    private final ComponentHook componentHook;
    private final BridgeHook bridgeHook;

    public ViewNodeTracker(ClassLoader classLoader, PropertyRegistry propertyRegistry, ConfigStore store, Recorder recorder, SdkContext context) {
        int state = ViewNodeTracker.state;
        this.propertyRegistry = propertyRegistry;
        this.store = store;
        this.recorder = recorder;

        this.adapterHook = new AdapterViewHook(this, context);
        this.viewGroupHook = new ViewGroupHook(context);
        this.componentHook = new ComponentHook(this);
        this.bridgeHook = new BridgeHook(this);

        this.tracker = new ViewTracker(this, classLoader, context);

        this.context = context;
        if (Log.state != 0) {
            state++;
            ViewNodeTracker.state = state;
        }
    }

    /**
     * Looks a class up by name and counts the view as supported only if it is an instance of that
     * class; if the class cannot be found, the error is logged and every view counts as
     * unsupported.
     */
    public boolean isUnsupportedView(final View view) {
        try {
            // Class.forName runs on every call; the result is not cached.
            if (Class.forName(STRINGS[1]).isInstance(view)) {
                return false;
            }
        } catch (ClassNotFoundException e) {
            Log.error(TAG, STRINGS[0], e);
        }
        return true;
    }

    public boolean shouldTrack(View view) {
        return !isUnsupportedView(view);
    }

    /**
     * An existing node is updated in place with the new target and index, so a view keeps one node
     * across calls. New nodes are chosen by checking AdapterView, then supported ViewGroup, then
     * the target class, with a plain ViewNodeImpl as the fallback.
     */
    public ViewNode track(View view, Target target, Integer index) {
        int state = ViewNodeTracker.state;
        // The view is registered with the ViewTracker on every call, even when a node already
        // exists.
        tracker.registerView(view);
        ViewNode node = get(view);
        if (node != null) {
            node.update(target, index);
            return node;
        }
        if (view instanceof AdapterView) {
            node = new AdapterViewNode((AdapterView) view, target, index, this);
            // The adapter hook gets the new node before it is stored and attached.
            adapterHook.register((AdapterView) view, (AdapterViewNode) node);
            if (state == 0) {
                // put comes before onAttach, so code run from onAttach can already find this node
                // through get.
                put(view, node);
                node.onAttach();
                return node;
            }
        }
        if (ViewGroupHook.isSupported(view)) {
            node = new ViewGroupNode((ViewGroup) view, target, index, this);
            if (state == 0) {
                put(view, node);
                node.onAttach();
                return node;
            }
        }
        if (ViewTracker.matchesTargetClass(view)) {
            node = new LayoutParamsViewNode(view, target, index, this);
            if (state == 0) {
                put(view, node);
                node.onAttach();
                return node;
            }
        }
        // Fallback for views that match none of the special kinds.
        node = new ViewNodeImpl(view, target, index, this);
        put(view, node);
        node.onAttach();
        return node;
    }

    /**
     * A stored node that is not a LeafViewNode is replaced, so a view first tracked as a container
     * becomes a leaf. Containers are reported as an error, but the leaf is still created.
     */
    public ViewNode trackLeaf(View view, Target target, Integer index) {
        ViewNode node = get(view);
        if (node == null || !(node instanceof LeafViewNode)) {
            if ((view instanceof AdapterView) || ViewGroupHook.isSupported(view)) {
                context.getErrorReporter().report(ErrorCode.CONTAINER_AS_LEAF);
            }
            node = new LeafViewNode(view, target, index, this);
            put(view, node);
            node.onAttach();
            return node;
        }
        // On reuse the index goes through setIndex rather than update; for example, index 3 leads
        // to update(target, null) and then setIndex(3).
        node.update(target, null);
        ((LeafViewNode) node).setIndex(index);
        return node;
    }

    /**
     * put and get share this object's lock because WeakHashMap is not thread-safe.
     */
    public synchronized void put(View view, ViewNode node) {
        nodes.put(view, node);
    }

    public synchronized ViewNode get(View view) {
        return nodes.get(view);
    }

    public PropertyRegistry getPropertyRegistry() {
        return propertyRegistry;
    }

    public ConfigStore getStore() {
        return store;
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public ViewTracker getTracker() {
        return tracker;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String decrypt(String encrypted) {
        char[] chars = encrypted.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                // The XOR key cycles with the character position, for example index 2 gives 2 % 5
                // = 2 and so key 21.
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
